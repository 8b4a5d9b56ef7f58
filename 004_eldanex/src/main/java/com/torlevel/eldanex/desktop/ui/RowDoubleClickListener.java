package com.torlevel.eldanex.desktop.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A table mouse listener to respond to double clicks
 * by calling the registered selection callback.
 */
final class RowDoubleClickListener extends MouseAdapter {

    private TablePanel panel;

    RowDoubleClickListener(TablePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (panel.listener == null) {
            return;
        }

        if (e.getClickCount() == 2) {
            panel.listener.accept(panel.model.getItem(panel.getSelectedModelRow()));
        }
    }
}
