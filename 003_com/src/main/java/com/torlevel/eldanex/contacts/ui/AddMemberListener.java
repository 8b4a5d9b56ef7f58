package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the group's Add member button to addButtonActionPerformed.
 */
final class AddMemberListener implements ActionListener {
	private GroupPanel owner;

	AddMemberListener(GroupPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.addButtonActionPerformed(e);
	}
}
