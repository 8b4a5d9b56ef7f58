package com.torlevel.eldanex.compose2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Passes every item event unchanged to the owner's onSelectionThree.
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
