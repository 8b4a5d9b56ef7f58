/*
 * Opens the composer when the click count reaches exactly 2; single clicks and the third click of
 * a triple click do nothing.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Double click for contact panel
 */
final class DoubleClickListener extends MouseAdapter {
	private ContactPanel contactPanel;

	DoubleClickListener(ContactPanel contactPanel) {
		super();
		this.contactPanel = contactPanel;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			contactPanel.openComposer();
		}
	}
}
