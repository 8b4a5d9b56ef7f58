package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.transfer.Transfer;

/**
 * Runs doRefresh on the event dispatch thread, which also clears the refreshing flag.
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
