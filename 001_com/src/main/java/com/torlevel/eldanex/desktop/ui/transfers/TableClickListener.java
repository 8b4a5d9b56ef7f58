/*
 * Opens a transfer's message on a double-click in the transfers table: the selected row's Transfer
 * is read from the model and its spaceId passed to the owner's openMessage.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.transfer.Transfer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TableClickListener extends MouseAdapter {

    private TransferPanel enclosingInstance;


    TableClickListener(TransferPanel enclosingInstance) {
        this.enclosingInstance = enclosingInstance;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        // Single or triple clicks, or no selected row (-1), do nothing.
        if (e.getClickCount() == 2 && enclosingInstance.table.getSelectedRow() >= 0) {
            Transfer selectedMsg = (Transfer) TransferPanel.model.getItem(enclosingInstance.table.getSelectedRow());
            enclosingInstance.owner.openMessage(selectedMsg.spaceId);
        }
    }
}
