/*
 * On a window-closing event, the owner panel is hidden before quitApplication(false) runs, so it
 * is hidden whatever quitApplication then does.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hides the main panel, then quits without asking.
 */
final class HideOnCloseAdapter extends WindowAdapter {

	private MainPanel owner;

	HideOnCloseAdapter(MainPanel mainPanel) {
		owner = mainPanel;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		owner.setVisible(false);
		owner.quitApplication(false);
	}


}
