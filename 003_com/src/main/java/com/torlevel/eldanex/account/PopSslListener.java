/*
 * Sets the POP3 port to 995 when SSL is checked and to 110 when it is cleared, replacing any port
 * the user typed.
 */
package com.torlevel.eldanex.account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final
class PopSslListener implements ActionListener {
    private EmailAccountPanel panel;

    PopSslListener(EmailAccountPanel panel) {
        this.panel = panel;
    }

    @Override
    public final
    void actionPerformed(ActionEvent e) {
        if (panel.popSslCheck.isSelected()) {
            panel.popPortField.setText("995");
        }
        else {
            panel.popPortField.setText("110");
        }
    }
}
