package com.torlevel.eldanex.stream.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to the panel's embedButtonActionPerformed and keeps no state.
 */
final class ForwardingListenerQ implements ActionListener {
    private ShareItemPanel owner;

    public final void actionPerformed(ActionEvent actionEvent) {
        owner.embedButtonActionPerformed(actionEvent);
    }

    ForwardingListenerQ(ShareItemPanel panel) {
        owner = panel;
    }
}
