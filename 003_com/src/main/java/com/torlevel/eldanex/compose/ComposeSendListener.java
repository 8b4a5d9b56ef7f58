/*
 * Forwards each Add button action from a MessageComposePanel, with its event, to the static
 * MessageComposePanel.sendMessage.
 */
package com.torlevel.eldanex.compose;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ComposeSendListener implements ActionListener {
    private MessageComposePanel panel;

    ComposeSendListener(MessageComposePanel messageComposePanel) {
        this.panel = messageComposePanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        MessageComposePanel.sendMessage(this.panel, event);
    }
}
