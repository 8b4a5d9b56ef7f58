/*
 * Clear button handler: empties the table model shared by all transfer panels, refreshes the table
 * and posts an XFERENDED event with an empty payload.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.transfer.EldanexService;
import com.torlevel.eldanex.transfer.EventType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearListener implements ActionListener {

    private TransferPanel panel;


    ClearListener(TransferPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        TransferPanel tp = panel;
        try {
            tp.session.show();
            TransferPanel.tableModel.clear();
            TransferPanel.tableModel.fireTableDataChanged();
            EldanexService.getInstance().notifyEventHandler(EventType.XFERENDED, "");
        } catch (Exception ex) {
        } finally {
            // In finally so each show is matched by a hide even when a step throws; such failures
            // are otherwise ignored.
            tp.session.hide();
        }
    }
}
