package com.torlevel.eldanex.compose2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Every item event makes the owner schedule a refresh.
 */
final class OptionItemListenerThree implements ItemListener {

    private MailboxPanel owner;

    OptionItemListenerThree(MailboxPanel gui) {
        this.owner = gui;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        owner.scheduleRefresh();
    }

}
