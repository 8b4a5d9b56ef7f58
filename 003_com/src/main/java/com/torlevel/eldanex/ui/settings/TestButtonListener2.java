/*
 * Verifies the text in the URL field with the account manager, then opens the saved custom URL in
 * the default browser. Any failure from verification, URI parsing or the browser launch appears in
 * an error dialog.
 */
package com.torlevel.eldanex.ui.settings;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;

import javax.swing.JOptionPane;

final class TestButtonListener2 implements java.awt.event.ActionListener {
    private WebPickupPanel panel;

    TestButtonListener2(WebPickupPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
        try {
            AccountManager.verifyWebPickupEmbed(this.panel.urlField.getText());
            // opens the saved URL, not the one currently typed in the field
            java.awt.Desktop.getDesktop().browse(new java.net.URI(Preferences.get(ProtocolKeys.webPickupCustomUrl, "")));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this.panel, "Error: " + e.getMessage());
        }
    }
}
