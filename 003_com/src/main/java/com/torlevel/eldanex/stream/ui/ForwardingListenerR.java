package com.torlevel.eldanex.stream.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to the panel's editButtonActionPerformed and keeps no state.
 */
final class ForwardingListenerR implements ActionListener {
    private ShareItemPanel owner;

    public final void actionPerformed(ActionEvent actionEvent) {
        owner.editButtonActionPerformed(actionEvent);
    }

    ForwardingListenerR(ShareItemPanel panel) {
        owner = panel;
    }
}
