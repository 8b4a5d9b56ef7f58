/*
 * Fills the form from provider settings for the domain in the combo box. The pop and smtp sub-maps
 * are merged into the panel's own maps, overwriting matching keys and keeping the rest. The login
 * field's text then becomes the user for both maps, and each map is reloaded into the fields.
 */
package com.torlevel.eldanex.account;

import com.eldanex.email.AccountManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

final
class LookupClickListener implements ActionListener {
    private EmailAccountPanel panel;

    LookupClickListener(EmailAccountPanel panel) {
        this.panel = panel;
    }

    @Override
    public final
    void actionPerformed(ActionEvent evt) {
        String domain = panel.providerCombo.getSelectedItem().toString();
        Map accSettings = AccountManager.getInstance().lookupServerSettings(domain);

        Map popSettings = (Map) accSettings.get("pop");
        panel.popSettings.putAll(popSettings);
        panel.popSettings.put("mail.user", panel.smtpLoginField.getText());
        panel.loadPopSettings(panel.popSettings);

        Map smtpSettings = (Map) accSettings.get("smtp");
        panel.smtpSettings.putAll(smtpSettings);
        panel.smtpSettings.put("mail.smtp.user", panel.smtpLoginField.getText());
        panel.loadSmtpSettings(panel.smtpSettings);
    }
}
