package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to reportsButtonActionPerformed on the main window.
 */
final class ReportsActionListener implements ActionListener {
    private MainWindow frame;

    ReportsActionListener(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        this.frame.reportsButtonActionPerformed(evt);
    }
}
