/*
 * When Save is pressed, stores the typed web pickup URL, then checks it with the account manager
 * and by parsing it as a URL.
 */
package com.torlevel.eldanex.ui.settings;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;

import javax.swing.JOptionPane;

final class SaveUrlListener2 implements java.awt.event.ActionListener {
    private WebPickupPanel panel;

    SaveUrlListener2(WebPickupPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
        try {
            String path = this.panel.urlField.getText();
            // The value is stored before either check runs, so a URL that fails a check stays
            // saved and the user only sees an error dialog.
            Preferences.put(ProtocolKeys.webPickupCustomUrl, path);
            AccountManager.verifyWebPickupEmbed(path);
            // throws on a malformed URL so the user sees an error
            new java.net.URL(path);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this.panel, "Error: " + e.getMessage());
        }
    }
}
