package com.torlevel.eldanex.stream.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to the panel's deleteButtonActionPerformed and keeps no state.
 */
final class ForwardingListenerS implements ActionListener {
    private ShareItemPanel owner;

    public final void actionPerformed(ActionEvent actionEvent) {
        owner.deleteButtonActionPerformed(actionEvent);
    }

    ForwardingListenerS(ShareItemPanel panel) {
        owner = panel;
    }
}
