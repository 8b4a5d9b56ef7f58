/*
 * Opens a transfer's message when its row is double-clicked, passing the transfer's toPort to the
 * window controller.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.core.Transfer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RowDoubleClickHandler extends MouseAdapter {

      private TransferPanel panel;

      RowDoubleClickHandler(final TransferPanel panel) {
        this.panel = panel;
      }

      public final void mouseClicked(MouseEvent event) {
        // Single clicks are ignored, and so are clicks with no selection, where getSelectedRow is
        // -1.
        if (event.getClickCount() != 2 || panel.table.getSelectedRow() < 0) {
          return;
        }
        // The view row is used directly as a model index; this holds because TransferPanel turns
        // off row sorting.
        final Transfer xfer = ((Transfer) TransferPanel.model.getItem(panel.table.getSelectedRow()));
        panel.controller.openMessage(xfer.toPort);
      }
    
}
