package com.torlevel.eldanex.compose2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Every item event makes the owner schedule a refresh.
 */
final class OptionItemListenerOne implements ItemListener {

    private MailboxPanel owner;

    OptionItemListenerOne(MailboxPanel gui) {
        this.owner = gui;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        owner.scheduleRefresh();
    }

}
