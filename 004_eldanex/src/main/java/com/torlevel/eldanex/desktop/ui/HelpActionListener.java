package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to reportsButtonActionPerformed on the main window.
 */
final class HelpActionListener implements ActionListener {
    private MainWindow frame;

    HelpActionListener(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        this.frame.reportsButtonActionPerformed(evt);
    }
}
