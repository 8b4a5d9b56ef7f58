package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WHandler400Listener implements ActionListener {
    private GroupPanel owner;

    WHandler400Listener( GroupPanel owner ) {
        this.owner = owner;
    }

    /**
     * Forwards each action event to the owning GroupPanel's sendButtonActionPerformed.
     */
    public final void actionPerformed( ActionEvent event ) {
        this.owner.sendButtonActionPerformed( event );
    }
}
