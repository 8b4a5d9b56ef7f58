/*
 * Background thread for one send-and-receive: it refreshes contacts, then checks accounts, logging
 * any failure. The finally block posts SyncDoneTask to the event thread, so the toolbar leaves its
 * busy state even when either call throws.
 */
package com.torlevel.eldanex.compose2;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ContactManager;
import java.util.logging.Level;
import java.util.logging.Logger;

final class SyncWorker extends Thread {

    final MainToolBar toolBar;

    SyncWorker(MainToolBar bar) {
        this.toolBar = bar;
    }

    @Override
    public final void run() {
        try {
            ContactManager.getInstance().startRefresh();
            AccountManager.getInstance().checkAccounts(false);
        } catch (Exception e) {
            Logger.getLogger(SyncWorker.class.getName()).log(Level.WARNING, "Contact refresh or account check failed", e);
        } finally {
            javax.swing.SwingUtilities.invokeLater(new SyncDoneTask(this));
        }

    }
}
