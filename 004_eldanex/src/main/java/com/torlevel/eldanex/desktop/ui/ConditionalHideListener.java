/*
 * Handles an action by asking the main window to confirm logout, and quits the application only
 * when confirmLogout returns true; otherwise nothing happens.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConditionalHideListener implements ActionListener {
    private MainWindow frame;

    ConditionalHideListener(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (this.frame.confirmLogout()) {
            this.frame.quitApplication();
        }
    }
}
