package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event it receives to newButtonActionPerformed on the main window.
 */
final class NewActionListener implements ActionListener {
    private MainWindow frame;

    NewActionListener(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        this.frame.newButtonActionPerformed(evt);
    }
}
