/*
 * Saves the typed Web Drop URL when Save is pressed, then verifies it through AccountManager and
 * checks that it parses as a URL. Any exception appears in a message dialog.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.eldanex.email.AccountManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JOptionPane;

final class SaveUrlListener implements ActionListener {

    private EmbedCodePanel panel;

    SaveUrlListener(EmbedCodePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        try {
            String url = panel.urlField.getText();
            // Stored before either check runs, so text that later fails verification or parsing
            // remains saved.
            Preferences.put(ProtocolKeys.webDropCustomUrl, url);
            AccountManager.verifyWebDropEmbed(url);
            // Throws for text with no known protocol, such as "example", and that exception
            // reaches the dialog.
            URL u = new URL(url);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(panel, "Error: " + ex.getMessage());
        }
    }
}
