package com.torlevel.eldanex.desktop.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the window-closing event to the ConfirmDialog's closeWindow handler.
 */
final class FrameCloseAdapter extends WindowAdapter {
    private ConfirmDialog owner;

    FrameCloseAdapter(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void windowClosing(WindowEvent evt) {
        this.owner.closeWindow(evt);
    }
}
