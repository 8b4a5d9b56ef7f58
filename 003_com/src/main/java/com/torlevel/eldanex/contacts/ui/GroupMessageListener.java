package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the group's Message button to messageButtonActionPerformed.
 */
final class GroupMessageListener implements ActionListener {
	private GroupPanel owner;

	GroupMessageListener(GroupPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.messageButtonActionPerformed(e);
	}
}
