package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class QuitItemListener implements ActionListener {

	private MainPanel owner;

	QuitItemListener(MainPanel panel) {
		owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// Asks "Logout?" first; the program quits only on Yes.
		owner.quitApplication(true);
	}
}
