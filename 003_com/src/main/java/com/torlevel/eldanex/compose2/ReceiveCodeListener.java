/*
 * Asks the user for a receive code and looks it up through the session manager. Cancelling the
 * dialog gives null, and empty text is skipped, so only non-empty input is looked up. A false
 * result shows an "Invalid code" error, while success shows nothing here.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.SessionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ReceiveCodeListener implements ActionListener {

    private MailboxPanel panel;

    ReceiveCodeListener(MailboxPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        String number = javax.swing.JOptionPane.showInputDialog(this.panel, "", "Enter Receive Code", JOptionPane.PLAIN_MESSAGE);
        if (number != null && !number.isEmpty()) {
            boolean status = SessionManager.getInstance().fetchSpaceInfo(number);
            if (status == false) {
                JOptionPane.showMessageDialog(this.panel, "Invalid code", "Invalid code", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
