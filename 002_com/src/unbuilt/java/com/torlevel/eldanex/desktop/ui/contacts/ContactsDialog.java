package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.desktop.core.MainWindow;

import javax.swing.JDialog;

public final class ContactsDialog extends JDialog {
    public ContactsBrowserPanel contactsPanel;

    public ContactsDialog( MainWindow app ) {
        super( app.getFrame(), "Contacts" );
        this.contactsPanel = new ContactsBrowserPanel( app );
        this.getContentPane().add( this.contactsPanel );
        // Non-modal window holding the contacts browser, sized 420 by 300 pixels.
        this.setSize( 420, 300 );
    }
}
