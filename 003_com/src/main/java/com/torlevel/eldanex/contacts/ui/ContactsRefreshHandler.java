/*
 * Reloads the contacts panel whenever it is called, ignoring the source and the data it is given.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.PairHandler;

final class ContactsRefreshHandler implements PairHandler {
	private ContactsPanel3 target;

	ContactsRefreshHandler(ContactsPanel3 target) {
		this.target=target;
	}

	@Override
	public final void handle(Object source, Object data) {
		this.target.reloadContacts();
	}
}
