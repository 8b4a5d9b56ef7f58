/*
 * Forwards each action event, together with the panel it was built for, to the static
 * MessagePanel.handleAction.
 */
package com.torlevel.eldanex.compose;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardingActionListener implements ActionListener {
    private MessagePanel panel;

    ForwardingActionListener(MessagePanel messagePanel) {
        this.panel = messagePanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        MessagePanel.handleAction(this.panel, event);
    }
}
