package com.torlevel.eldanex.ui.widgets;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hides the main panel instead of closing it.
 */
final class HideOnCloseAdapter extends WindowAdapter {

	private MainPanel owner;

	HideOnCloseAdapter(MainPanel mainPanel) {
		owner = mainPanel;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		owner.setVisible(false);
		owner.setEnabledFlag(false);
	}


}
