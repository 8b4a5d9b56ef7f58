/*
 * Opens a new link compose tab in the mailbox panel when the new-link button fires; the event
 * itself is not used.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewLinkListener implements ActionListener {

    private MailboxPanel panel;

    NewLinkListener(MailboxPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.panel.addLink();
    }
}
