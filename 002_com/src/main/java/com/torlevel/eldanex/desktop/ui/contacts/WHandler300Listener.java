package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WHandler300Listener implements ActionListener {
    private GroupPanel owner;

    WHandler300Listener(GroupPanel owner) {
        this.owner = owner;
    }

    /**
     * Forwards each action event to the owning GroupPanel's addMemberButtonActionPerformed.
     */
    public final void actionPerformed(ActionEvent event ) {
        owner.addMemberButtonActionPerformed( event );
    }
}
