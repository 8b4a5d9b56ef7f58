/*
 * Fired by the panel's one-shot reload timer; sets the refresh button enabled again and ignores
 * the event.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReenableButtonListener implements ActionListener {
	private ContactsPanel3 target;

	ReenableButtonListener(ContactsPanel3 target) {
		this.target=target;
	}

	@Override
	public final void actionPerformed(ActionEvent paramActionEvent) {
		target.actionBar.refreshButton.setEnabled(true);
	}
}
