/*
 * Applies a new port from the network panel when Restart is pressed. It rejects text shorter than
 * two characters, then parses the port. Next it asks SessionManager whether another running
 * instance uses it, and only saves a free port.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.SessionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class RestartButtonListener implements ActionListener {

    private NetworkSettingsPanel panel;

    RestartButtonListener(NetworkSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        String s = panel.portField.getText();
        // For example, "5" is rejected here and shows the message in the field, while "80" goes on
        // to parsing.
        if (s == null || s.length() < 2) {
            panel.portField.setText("Invalid port. Enter a number");
            return;
        }
        // Every path after this point reaches the finally block, so refresh is always paired with
        // reset.
        panel.controller.refresh();
        try {
            int port = Integer.parseInt(s);
            SessionManager sm = SessionManager.getInstance();
            // another running instance already uses this port
            boolean portInUse = sm.checkExternalPort(port);
            // A port already in use shows an error dialog and returns without saving; reset still
            // runs in finally.
            if (portInUse) {
                JOptionPane.showMessageDialog(panel, "Eldanex is already running on port " + port + ". Pick another port.", "Eldanex already running!", JOptionPane.ERROR_MESSAGE);
                return;
            }
            SessionManager.getInstance().savePort(port);
            panel.controller.focusSearch();
        } catch (Exception ex) {
            // Non-numeric text such as "8o80" throws NumberFormatException and lands here.
            panel.portField.setText("Invalid port. Enter a number");
        } finally {
            panel.controller.reset();
        }
    }
}
