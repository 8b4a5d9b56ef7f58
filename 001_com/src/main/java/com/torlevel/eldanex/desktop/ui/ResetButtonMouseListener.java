/*
 * A mouse listener on the reset button whose click handler is empty; the reset itself runs through
 * ResetButtonActionListener.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ResetButtonMouseListener extends MouseAdapter {
	private ResetPanel panel;

	ResetButtonMouseListener(final ResetPanel aPanel) {
		this.panel = aPanel;
	}

	public final void mouseClicked(final MouseEvent evt) {
		// nothing to do on a click
	}
}
