/*
 * Sets the SMTP port to 465 when SSL is checked and to 587 when it is cleared, replacing any port
 * the user typed.
 */
package com.torlevel.eldanex.account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final
class SmtpSslListener implements ActionListener {
    private EmailAccountPanel panel;

    SmtpSslListener(EmailAccountPanel panel) {
        this.panel = panel;
    }

    @Override
    public final
    void actionPerformed(ActionEvent e) {
        if (panel.smtpSslCheck.isSelected())
            panel.smtpPortField.setText("465");
        else
            panel.smtpPortField.setText("587");
    }
}
