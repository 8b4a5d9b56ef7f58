package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to transfersButtonActionPerformed on the main window.
 */
final class TransfersActionListener implements ActionListener {
    private MainWindow frame;

    TransfersActionListener(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        this.frame.transfersButtonActionPerformed(evt);
    }
}
