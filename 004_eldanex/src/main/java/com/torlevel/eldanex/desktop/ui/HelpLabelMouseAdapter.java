/*
 * Forwards clicks, mouse-enter and mouse-exit events on the help label to the matching handlers on
 * the main window. Every other mouse event keeps MouseAdapter's empty default.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HelpLabelMouseAdapter extends MouseAdapter {
    private MainWindow frame;

    HelpLabelMouseAdapter(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void mouseClicked(MouseEvent evt) {
        this.frame.helpLabelMouseClicked(evt);
    }

    @Override
    public final void mouseEntered(MouseEvent evt) {
        this.frame.helpLabelMouseEntered(evt);
    }

    @Override
    public final void mouseExited(MouseEvent evt) {
        this.frame.helpLabelMouseExited(evt);
    }
}
