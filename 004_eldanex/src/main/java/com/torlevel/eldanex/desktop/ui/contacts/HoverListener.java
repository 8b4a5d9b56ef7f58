/*
 * Shows the owning panel's action bar on enter and hides any other panel's bar through the static
 * activePanel. On exit it hides the bar unless the pointer is over it.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse over for panel
 */
final class HoverListener extends MouseAdapter {
	private ContactPanel contact;
	private ContactPanel panel;

	public HoverListener(ContactPanel panel, ContactPanel contact) {
		super();
		this.panel = panel;
		this.contact = contact;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (ContactPanel.activePanel != null)
			ContactPanel.activePanel.actionBar.setVisible(false);

		ContactPanel.activePanel = contact;
		panel.actionBar.setVisible(true);
		e.consume();
	}

	@Override
	public void mouseExited(MouseEvent e) {

		// The bar stays visible only while hovered is set, that is, while ToolBarHoverListener
		// reports the pointer over the bar.
		if (!panel.hovered.get()) {
			panel.actionBar.setVisible(false);
			ContactPanel.activePanel = null;
		}
		e.consume();
	}
}
