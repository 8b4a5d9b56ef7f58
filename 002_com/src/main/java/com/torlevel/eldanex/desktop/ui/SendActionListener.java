package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every button action to MainPanel.handleSend.
 */
final class SendActionListener implements ActionListener {

    private MainPanel panel;

    SendActionListener(MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        panel.reportsButtonClicked(ae);
    }
}
