package com.torlevel.eldanex.desktop.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards click, enter and exit events to WelcomePanel through its access methods, passing each
 * event unchanged.
 */
final class PanelMouseAdapter extends MouseAdapter {
	private WelcomePanel panel;

	PanelMouseAdapter(final WelcomePanel aPanel) {
		panel = aPanel;
	}

	public final void mouseClicked(final MouseEvent evt) {
		WelcomePanel.access$1900(panel, evt);
	}

	public final void mouseEntered(final MouseEvent evt) {
		WelcomePanel.access$2000(panel, evt);
	}

	public final void mouseExited(final MouseEvent evt) {
		WelcomePanel.access$2100(panel, evt);
	}
}
