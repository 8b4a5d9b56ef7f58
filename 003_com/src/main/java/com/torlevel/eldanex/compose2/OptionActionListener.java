package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Every action event makes the owner schedule a refresh.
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
