package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hides the dialog on Cancel when the source dialog hides on close.
 */
final class CancelButtonListener implements ActionListener {
    private ConfirmDialog source;
    private ConfirmDialog target;

    CancelButtonListener(ConfirmDialog source, ConfirmDialog target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (source.hideOnClose) {
            target.setVisible(false);
        }
    }
}
