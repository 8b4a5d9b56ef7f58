package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forward passes the owner's message to the panel host's forwardItem.
 */
final class ForwardListener3 implements ActionListener {

    private SentMessagePanel2 owner;

    ForwardListener3(SentMessagePanel2 gui) {
        this.owner = gui;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.forwarder.forwardItem(owner.message);
    }
}
