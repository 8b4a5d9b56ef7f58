/*
 * Forwards each action event, unchanged, to handleRelay1 on the message detail panel given to the
 * constructor.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RelayAction1 implements ActionListener {

    private MessageDetailPanel owner;

    RelayAction1(MessageDetailPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.owner.handleRelay1(e);
    }
}
