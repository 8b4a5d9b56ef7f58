package com.torlevel.eldanex.tour;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class FinishListener implements ActionListener {
	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			// onFinish and close run only when canFinish returns true. An exception in onFinish is
			// reported to the user and skips close, so the view stays open.
			if (navigator.current.canFinish()) {
				navigator.current.onFinish();

				navigator.view.close();
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, String.valueOf(ex), "Finish", JOptionPane.ERROR_MESSAGE);
		}
	}

	private TourNavigator navigator;

	FinishListener(TourNavigator navigator) {
		this.navigator = navigator;
	}
}
