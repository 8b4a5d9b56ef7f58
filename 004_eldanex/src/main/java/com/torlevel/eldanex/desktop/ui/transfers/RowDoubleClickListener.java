/*
 * Opens the message of a transfer when its row in TransferPanel's table is double-clicked, passing
 * the transfer's spaceId to the panel's owner.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.torlevel.eldanex.transfer.Transfer;

final class RowDoubleClickListener extends MouseAdapter {
    private TransferPanel panel;

    RowDoubleClickListener(final TransferPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public final void mouseClicked(final MouseEvent e) {
        // getSelectedRow returns -1 when no row is selected. The view row is used as the model
        // index, and the two match because the table's automatic row sorter is turned off.
        if (e.getClickCount() == 2 && panel.table.getSelectedRow() >= 0) {
            Transfer t = (Transfer)TransferPanel.model.getItem(panel.table.getSelectedRow());
            panel.owner.openMessage(t.spaceId);
        }
    }
}
