package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshEnableListener implements ActionListener {
    private ContactsPanel panel;

    RefreshEnableListener( ContactsPanel panel ) {
        this.panel = panel;
    }

    /**
     * Fires once when the refresh cooldown ends and turns the Refresh button back on.
     */
    public final void actionPerformed( ActionEvent event ) {
        panel.refreshButton.setEnabled( true );
    }
}
