package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to settingsButtonActionPerformed on the main window.
 */
final class SettingsActionListener implements ActionListener {
    private MainWindow frame;

    SettingsActionListener(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        this.frame.settingsButtonActionPerformed(evt);
    }
}
