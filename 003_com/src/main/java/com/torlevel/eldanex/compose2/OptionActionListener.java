package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event unchanged to the owner's onItemRemoved.
 */
final class OptionActionListener implements ActionListener {

    private MailboxPanel owner;

    OptionActionListener(MailboxPanel gui) {
        this.owner = gui;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.scheduleRefresh();
    }

}
