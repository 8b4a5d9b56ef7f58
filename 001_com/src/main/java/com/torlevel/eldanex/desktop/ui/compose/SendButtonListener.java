package com.torlevel.eldanex.desktop.ui.compose;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Send button: checks and sends the message.
 */
final class SendButtonListener implements ActionListener {
    private MessageComposer owner;

    SendButtonListener(MessageComposer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.sendButtonActionPerformed(evt);
    }
}
