package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.desktop.support.Updater;

import javax.swing.JOptionPane;

final class CheckUpdatesListener implements java.awt.event.ActionListener {
    private AutoUpdatePanel panel;

    CheckUpdatesListener(AutoUpdatePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
        // Runs on the event thread, so the UI waits for the check. The finally block always calls
        // reset after refresh, even on failure, and failures show an error message.
        this.panel.host.refresh();
        try {
            Updater updater = new Updater(true);
            if (!updater.getUpdateList().isEmpty()) {
                updater.applyUpdates();
            } else {
                JOptionPane.showMessageDialog(this.panel, "No updates available.");
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this.panel, "Update failed: " + e.getMessage(), "Update", JOptionPane.ERROR_MESSAGE);
        } finally {
            this.panel.host.reset();
        }
    }
}
