/*
 * Adapts the panel's find handler to ActionListener by forwarding each action event, unchanged, to
 * txtFindActionPerformed on the stored panel.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ContactsActionListenerOne implements ActionListener {
	private ContactsPanel2 target;

	ContactsActionListenerOne(ContactsPanel2 target) {
		this.target=target;
	}

	@Override
	public final void actionPerformed(ActionEvent paramActionEvent) {
		target.txtFindActionPerformed(paramActionEvent);
	}
}
