/*
 * Tracks whether the pointer is over a contact's action bar through the shared hovered flag.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse over for floating toolbar
 */

final class ToolBarHoverListener extends MouseAdapter {
	private ContactPanel contact;

	ToolBarHoverListener(ContactPanel contact) {
		super();
		this.contact = contact;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		contact.hovered.set(true);
		e.consume();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// The point is in toolbar coordinates, so an exit onto one of its buttons still lies
		// inside the bar and keeps hovered set.
		if (!contact.actionBar.contains(e.getPoint()))
			contact.hovered.set(false);
		e.consume();
	}
}
