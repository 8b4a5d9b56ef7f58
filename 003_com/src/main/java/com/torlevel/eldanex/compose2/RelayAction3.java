/*
 * Forwards each action event, unchanged, to handleRelay3 on the message detail panel given to the
 * constructor.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RelayAction3 implements ActionListener {

    private MessageDetailPanel owner;

    RelayAction3(MessageDetailPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.owner.handleRelay3(e);
    }
}
