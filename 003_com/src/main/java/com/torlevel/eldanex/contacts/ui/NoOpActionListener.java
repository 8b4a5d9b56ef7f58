/*
 * Does nothing when an action event arrives; the constructor only stores the given panel.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoOpActionListener implements ActionListener {
	private ContactsPanel2 target;

	NoOpActionListener(ContactsPanel2 target) {
		this.target=target;
	}

	@Override
	public final void actionPerformed(ActionEvent paramActionEvent) {
		// do nothing
	}
}
