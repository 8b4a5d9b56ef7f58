package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowMainWindowListener implements ActionListener {

	private MainPanel owner;

	ShowMainWindowListener(MainPanel panel) {
		owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// Sets the flag that HideOnCloseAdapter clears when the window closes.
		owner.setEnabledFlag(true);
	}
}
