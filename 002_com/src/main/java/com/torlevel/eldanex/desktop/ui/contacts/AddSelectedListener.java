package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Bound to the Add Selected button of the browser panel.
 */
final class AddSelectedListener implements ActionListener {
    private ContactsBrowserPanel contactsBP;

    AddSelectedListener( ContactsBrowserPanel contactsPanel ) {
        super();
        this.contactsBP = contactsPanel;
    }

    public void actionPerformed( ActionEvent event ) {
        // No action is bound to this button.
    }
}
