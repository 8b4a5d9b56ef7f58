/*
 * Listener attached to the OK button of the address-book form of ContactsPanel, keeping a
 * reference to that panel.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkListener implements ActionListener {
	private ContactsPanel contactPanel;

	OkListener(ContactsPanel contactsPanel) {
		this.contactPanel = contactsPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// no action is taken on OK
	}
}
