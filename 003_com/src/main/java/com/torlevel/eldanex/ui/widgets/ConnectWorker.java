/*
 * Runs a connect sequence off the Swing event thread. It refreshes the owner's busy state, starts
 * session sync, saves preferences, stops session services, checks for a single instance and then
 * announces ONLINE.
 */
package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.SessionManager;

import java.util.List;

import javax.swing.SwingWorker;

final class ConnectWorker extends SwingWorker {

    private MainPanel owner;

    ConnectWorker(MainPanel panel) {
        owner = panel;
    }

    private Boolean connectInBackground() {
        try {
            owner.refresh();
            SessionManager.getInstance().startSync();
            Preferences.save();
            SessionManager.getInstance();
            SessionManager.stopServices();
            owner.checkSingleInstance();
            // This runs only if every earlier step returned without throwing, so any exception
            // skips the ONLINE event.
            Events.fireOrQueue(EventType.CONNECTIONSTATUSCHANGED, "ONLINE");
        } catch (Exception e) {
            // errors are ignored; the busy state is reset below
        } finally {
            owner.reset();
        }
        // Returns true even when a step threw, so this result does not show whether the connect
        // worked.
        return true;
    }

    @Override
    protected final void process(List chunks) {
        super.process(chunks);
    }

    @Override
    protected final Object doInBackground() {
        return connectInBackground();
    }

}
