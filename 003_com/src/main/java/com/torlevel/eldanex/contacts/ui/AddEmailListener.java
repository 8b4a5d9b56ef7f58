/*
 * Prompts for an e-mail address and passes it with "default" to the contact manager's addContact,
 * showing the panel through its context while the call runs.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.ContactManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class AddEmailListener implements ActionListener {
	private ContactsPanel3 target;

	AddEmailListener(ContactsPanel3 target) {
		this.target=target;
	}

	@Override
	public final void actionPerformed(ActionEvent paramActionEvent) {
		final String email = JOptionPane.showInputDialog(target, "",
				"Enter Email Address", JOptionPane.PLAIN_MESSAGE);
		// A cancelled dialog returns null and an empty entry is skipped as well, so neither
		// touches the context or the contact manager.
		if (email != null && !email.isEmpty())
			try {
				// show
				this.target.context.showPanel(target);
				// get contact manager
				ContactManager.getInstance().addContact(email, "default");
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(target, "Could not add contact: " + ex.getMessage(),
						"Enter Email Address", JOptionPane.ERROR_MESSAGE);
			} finally {
				// Runs after success or failure, so every showPanel above is matched by a
				// hidePanel.
				this.target.context.hidePanel(target);
			}
	}
}
