package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to exitButtonActionPerformed on the main window.
 */
final class ExitActionListener implements ActionListener {
    private MainWindow frame;

    ExitActionListener(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        this.frame.exitButtonActionPerformed(evt);
    }
}
