package com.torlevel.eldanex.stream.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to the panel's copyLinkButtonActionPerformed and keeps no state.
 */
final class ForwardingListenerP implements ActionListener {
    private ShareItemPanel owner;

    public final void actionPerformed(ActionEvent actionEvent) {
        owner.copyLinkButtonActionPerformed(actionEvent);
    }

    ForwardingListenerP(ShareItemPanel panel) {
        owner = panel;
    }
}
