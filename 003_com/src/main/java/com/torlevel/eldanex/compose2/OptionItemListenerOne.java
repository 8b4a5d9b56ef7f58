package com.torlevel.eldanex.compose2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Passes every item event unchanged to the owner's onSelectionOne.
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
