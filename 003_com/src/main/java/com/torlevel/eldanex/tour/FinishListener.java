package com.torlevel.eldanex.tour;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FinishListener implements ActionListener {
	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			// onFinish and close run only when canFinish returns true. An exception in onFinish is
			// swallowed and skips close, so the view stays open.
			if (navigator.current.canFinish()) {
				navigator.current.onFinish();

				navigator.view.close();
			}
		} catch (Exception ex) {
		}
	}

	private TourNavigator navigator;

	FinishListener(TourNavigator navigator) {
		this.navigator = navigator;
	}
}
