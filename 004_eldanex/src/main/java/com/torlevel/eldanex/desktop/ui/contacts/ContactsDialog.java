/*
 * Dialog owned by the host's frame that shows the address-book form of ContactsPanel, sized 420 by
 * 300.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.desktop.support.DesktopHost;

import javax.swing.JDialog;

/**
 * Contacts grid panel dialog
 */
public final class ContactsDialog extends JDialog {
	public ContactsPanel contactsPanel;

	public ContactsDialog(DesktopHost client) {
		super(client.getFrame(), "Contacts");
		this.contactsPanel = new ContactsPanel(client);
		getContentPane().add(this.contactsPanel);
		this.setSize(420, 300);
	}
}
