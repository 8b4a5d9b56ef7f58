/*
 * Verifies the typed Web Drop URL through AccountManager when Test is pressed, then opens the
 * stored URL in the system browser. Any exception appears in a message dialog.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.eldanex.email.AccountManager;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JOptionPane;

final class TestButtonListener implements ActionListener {

    private EmbedCodePanel panel;

    TestButtonListener(EmbedCodePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        try {
            AccountManager.verifyWebDropEmbed(panel.urlField.getText());
            // Opens the saved preference, not the field text, so unsaved edits are verified but
            // not the page that opens.
            Desktop.getDesktop().browse(new URI(Preferences.get(ProtocolKeys.webDropCustomUrl, "")));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(panel, "Error: " + ex.getMessage());
        }
    }
}
