package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the group's Delete button to deleteButtonActionPerformed.
 */
final class DeleteGroupListener implements ActionListener {
	private GroupPanel owner;

	DeleteGroupListener(GroupPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.deleteButtonActionPerformed(e);
	}
}
