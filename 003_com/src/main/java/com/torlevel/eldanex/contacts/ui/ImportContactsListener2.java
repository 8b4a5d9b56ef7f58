/*
 * On each click, runs the Outlook CSV import against the panel's context, passing a handler that
 * reloads the panel's contacts.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ImportContactsListener2 implements ActionListener {
	private ContactsPanel3 target;

	ImportContactsListener2(ContactsPanel3 target) {
		this.target=target;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		OutlookImportAction.importOutlookCsv(target.context, new ContactsRefreshHandler(target));
	}
}
