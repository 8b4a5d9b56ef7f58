package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.core.ClientManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener {
    private ContactsPanel panel;

    RefreshListener( ContactsPanel panel ) {
        this.panel = panel;
    }

    /**
     * Clicks are ignored while the cooldown timer runs. The finally block disables Refresh and
     * starts the cooldown even when connecting throws.
     */
    public final void actionPerformed( ActionEvent event ) {
        ContactsPanel owner;
        if (!(owner = this.panel).refreshTimer.isRunning()) {
            try {
                owner.app.showWaitCursor();
                ClientManager.getInstance().connect();
                ClientManager.getInstance().startPolling();
            } catch (Exception e) {
                return;
            } finally {
                owner.refreshButton.setEnabled( false );
                owner.refreshTimer.setInitialDelay( owner.refreshDelay );
                owner.refreshTimer.start();
                owner.app.hideWaitCursor();
            }

        }
    }
}
