/*
 * Forwards each key-release event to the owning panel's txtFindKeyReleased, so typing in the find
 * field reaches that handler.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ContactsKeyReleaseListener extends KeyAdapter {
	private ContactsPanel2 owner;

	ContactsKeyReleaseListener(ContactsPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		this.owner.txtFindKeyReleased(e);
	}
}
