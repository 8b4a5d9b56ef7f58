package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.transfer.Transfer;

/**
 * Runs doRefresh on the event dispatch thread, which also takes the transfer out of
 * TransferPanel's refreshing set.
 */
final class RefreshTask implements Runnable {
    private Transfer transfer;

    RefreshTask(Transfer transfer) {
        super();
        this.transfer = transfer;
    }

    @Override
    public final void run() {
        TransferPanel.doRefresh(transfer);
    }
}
