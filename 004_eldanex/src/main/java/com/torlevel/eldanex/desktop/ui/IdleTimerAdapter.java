/*
 * Keeps the main window's startedAt timestamp current when the mouse moves.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Date;

final class IdleTimerAdapter extends MouseMotionAdapter {
    private MainWindow frame;

    IdleTimerAdapter(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void mouseMoved(MouseEvent evt) {
        Date now = new Date();
        long elapsed = now.getTime() - this.frame.startedAt.getTime();
        // startedAt is reset only when more than 10000 ms have passed. Moving the mouse 12 s after
        // startedAt resets it, but moving it after 5 s leaves it unchanged.
        if (elapsed > 10000) {
            this.frame.startedAt = new Date();
        }
    }
}
