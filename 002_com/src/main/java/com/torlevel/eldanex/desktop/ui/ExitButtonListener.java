package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every Exit button action to MainPanel.exitButtonClicked.
 */
final class ExitButtonListener implements ActionListener {

    private MainPanel panel;

    ExitButtonListener(MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        panel.exitButtonClicked(ae);
    }
}
