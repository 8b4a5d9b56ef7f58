/*
 * Opens a new message tab with its help tips shown when the new-message button fires; the returned
 * compose panel is not used.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewMessageListener implements ActionListener {

    private MailboxPanel panel;

    NewMessageListener(MailboxPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.panel.addMessage(true);
    }
}
