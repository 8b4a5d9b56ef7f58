package com.torlevel.eldanex.desktop.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class HideOnCloseAdapter extends WindowAdapter {
    private MainWindow frame;

    HideOnCloseAdapter(MainWindow frame) {
        this.frame = frame;
    }

    /**
     * Hides the frame before quitting, and asks for no confirmation, unlike
     * ConditionalHideListener, which quits only after confirmLogout succeeds.
     */
    @Override
    public final void windowClosing(WindowEvent evt) {
        this.frame.setVisible(false);
        this.frame.quitApplication();
    }
}
