package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WHandler400Listener implements ActionListener {
    private GroupPanel owner;

    WHandler400Listener( GroupPanel owner ) {
        this.owner = owner;
    }

    /**
     * Forwards each action event, together with the owning panel, to GroupPanel.access$400.
     */
    public final void actionPerformed( ActionEvent event ) {
        this.owner.sendButtonActionPerformed( event );
    }
}
