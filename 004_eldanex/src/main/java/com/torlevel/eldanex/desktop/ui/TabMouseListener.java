package com.torlevel.eldanex.desktop.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/**
 * Shows a tab close button's border while the pointer is over it.
 */
final class TabMouseListener extends MouseAdapter {

    @Override
    public final void mouseEntered(MouseEvent e) {
        if (e.getComponent() instanceof AbstractButton) {
            ((AbstractButton) e.getComponent()).setBorderPainted(true);
        }
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        if (e.getComponent() instanceof AbstractButton) {
            ((AbstractButton) e.getComponent()).setBorderPainted(false);
        }
    }
}
