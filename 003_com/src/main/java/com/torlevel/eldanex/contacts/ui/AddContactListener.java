package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import com.torlevel.eldanex.core.ContactManager;

final class AddContactListener implements ActionListener {
	private ContactsPanel panel;


	AddContactListener(ContactsPanel panel) {
		this.panel = panel;
	}


	@Override
	public final void actionPerformed(ActionEvent arg0) {
		String email;
		// Null means the dialog was cancelled and an empty string means nothing was typed; neither
		// adds anything. The address is not validated here, and failures are reported to the user.
		if ((email = JOptionPane.showInputDialog(this.panel, "", "Enter Email Address", JOptionPane.PLAIN_MESSAGE)) != null) {
			if (email.isEmpty()) {
				return;
			}
			try {
				ContactManager.getInstance().addContact(email, "default");
				this.panel.reloadContacts();
			} catch (Exception e1) {
				JOptionPane.showMessageDialog(this.panel, "Could not add contact: " + e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

}
