package com.torlevel.eldanex.desktop.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On a click, takes the main frame out of the iconified state and then makes it visible, raises it
 * and requests focus. Any exception leaves the window as it is.
 */
final class RestoreWindowAdapter extends MouseAdapter {
    private MainWindow frame;

    RestoreWindowAdapter(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void mouseClicked(MouseEvent evt) {
        try {
            int ex = this.frame.frame.getExtendedState();
            // Clear the iconified bit
            ex = ex & 0xFFFFFFFE;

            // Masking only bit 0 keeps the other state bits. Iconified plus maximized (7) becomes
            // maximized (6), so the frame reopens maximized.
            this.frame.frame.setExtendedState(ex);
            this.frame.frame.setVisible(true);
            this.frame.frame.toFront();
            this.frame.frame.requestFocus();
        } catch (Exception ex) {
            // the window is left as it is
        }
    }

    @Override
    public final void mouseMoved(MouseEvent evt) {
        // Do nothing
        return;
    }

    @Override
    public final void mouseEntered(MouseEvent evt) {
        super.mouseEntered(evt);
    }
}
