package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every Reports button action to MainPanel.reportsButtonClicked.
 */
final class ReportsButtonListener implements ActionListener {

    private MainPanel panel;

    ReportsButtonListener(MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        panel.reportsButtonClicked(ae);
    }
}
