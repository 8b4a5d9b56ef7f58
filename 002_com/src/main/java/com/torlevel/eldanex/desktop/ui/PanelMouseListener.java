package com.torlevel.eldanex.desktop.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks, enters and exits to the matching MainPanel handlers. Other mouse events are
 * ignored.
 */
final class PanelMouseListener extends MouseAdapter {

    private MainPanel panel;

    PanelMouseListener(MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        panel.helpLabelClicked(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        panel.helpLabelEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        panel.helpLabelExited(e);
    }
}
