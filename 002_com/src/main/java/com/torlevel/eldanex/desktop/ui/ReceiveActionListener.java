package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every button action to MainPanel.handleReceive.
 */
final class ReceiveActionListener implements ActionListener {

    private MainPanel panel;

    ReceiveActionListener(MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        panel.exitButtonClicked(ae);
    }
}
