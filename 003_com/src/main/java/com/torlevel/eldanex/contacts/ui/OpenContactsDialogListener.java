/*
 * Passes the panel's main window and a ContactsReloadListener to
 * OutlookImportAction.importOutlookCsv, so any event from the import refreshes the panel.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenContactsDialogListener implements ActionListener {
	private ContactsPanel panel;


	OpenContactsDialogListener(ContactsPanel panel) {
		this.panel = panel;
	}


	@Override
	public final void actionPerformed(ActionEvent arg0) {
		OutlookImportAction.importOutlookCsv(this.panel.mainWindow, new ContactsReloadListener(this.panel));
	}

}
