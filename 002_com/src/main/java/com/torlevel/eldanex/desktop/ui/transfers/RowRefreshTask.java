/*
 * Runnable that TransferPanel.refreshTransfer queues onto the Swing event thread to apply one
 * transfer's update to the table model.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.core.Transfer;

final class RowRefreshTask implements Runnable {

      private Transfer xfer;

      RowRefreshTask(final Transfer xfer) {
        this.xfer = xfer;
      }

      public final void run() {
        TransferPanel.applyUpdate(this.xfer);
      }
    
}
