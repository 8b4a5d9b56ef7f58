package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hides the dialog on Ok when no other Ok listener was registered on the source dialog.
 */
final class OkButtonListener implements ActionListener {
    private ConfirmDialog source;
    private ConfirmDialog target;

    OkButtonListener(ConfirmDialog source, ConfirmDialog target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (source.noListener) {
            target.setVisible(false);
        }
    }
}
