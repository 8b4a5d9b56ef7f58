package com.torlevel.eldanex.desktop.ui.transfers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearListener implements ActionListener {
    private TransferPanel panel;

    ClearListener(final TransferPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        try {
            // hideWaitCursor is in the finally block, so it runs after showWaitCursor even if
            // clearing the model throws.
            panel.owner.showWaitCursor();
            TransferPanel.model.clear();
            TransferPanel.model.fireTableDataChanged();
        } catch (Exception ex) {
        } finally {
            panel.owner.hideWaitCursor();
        }
    }
}
