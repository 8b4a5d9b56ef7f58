/*
 * Adapts the panel's create handler to ActionListener by forwarding each action event, unchanged,
 * to btnCreateActionPerformed on the stored panel.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ContactsActionListenerTwo implements ActionListener {
	private ContactsPanel2 target;

	ContactsActionListenerTwo(ContactsPanel2 target) {
		this.target=target;
	}

	@Override
	public final void actionPerformed(ActionEvent paramActionEvent) {
		target.btnCreateActionPerformed(paramActionEvent);
	}
}
