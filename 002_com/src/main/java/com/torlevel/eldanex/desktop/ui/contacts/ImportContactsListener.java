package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ImportContactsListener implements ActionListener {
    private ContactsPanel panel;

    ImportContactsListener( ContactsPanel panel ) {
        this.panel = panel;
    }

    public final void actionPerformed( ActionEvent event ) {
        ContactsPanel owner = this.panel;
        // Once the import completes, the handler selects Groups and reloads the group list.
        ImportDialogHandler.importCsv(owner.app, new ImportDialogHandler(owner));
    }
}
