/*
 * Turns any PairHandler event into ContactsPanel.refresh, ignoring both arguments; it is handed to
 * the import action.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.PairHandler;

final class ContactsReloadListener implements PairHandler {
	private ContactsPanel panel;


	ContactsReloadListener(ContactsPanel panel) {
		this.panel = panel;
	}


	@Override
	public final void handle(Object arg0, Object arg1) {
		this.panel.refresh();
	}

}
