package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ImportButtonListener implements ActionListener {
    private ContactsBrowserPanel contactsBP;

    ImportButtonListener( ContactsBrowserPanel contactsPanel ) {
        super();
        this.contactsBP = contactsPanel;
    }

    /**
     * Runs the CSV import; the callback reloads the browser tabs when it completes.
     */
    public void actionPerformed( ActionEvent event ) {
        ImportButtonListener listener = this;
        ImportDialogHandler.importCsv(listener.contactsBP.app, new RefreshAfterImportCallback(listener.contactsBP));
    }
}
