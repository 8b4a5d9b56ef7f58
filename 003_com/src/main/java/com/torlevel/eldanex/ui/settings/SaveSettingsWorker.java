/*
 * Runs the session reconnect off the event thread after Save is clicked, then clears the panel's
 * saving flag and re-enables its Save button when it finishes.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.SessionManager;

import java.util.List;

import javax.swing.SwingWorker;

final class SaveSettingsWorker extends SwingWorker {

    private NotificationSettingsPanel panel;

    SaveSettingsWorker(NotificationSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    protected final Object doInBackground() {
        return saveAll();
    }

    private Boolean saveAll() {
        try {
            // Failures are swallowed and true is returned either way, so done() always restores
            // the button.
            SessionManager.getInstance().reconnect();
            publish("");
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    protected final void done() {
        panel.saving.set(false);
        panel.saveButton.setEnabled(true);
    }

    @Override
    protected final void process(List list) {
    }
}
