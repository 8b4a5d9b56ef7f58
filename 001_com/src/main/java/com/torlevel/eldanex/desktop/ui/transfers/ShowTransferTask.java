package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.transfer.Transfer;

/**
 * Carries one transfer onto the event dispatch thread and hands it to doRefresh.
 */
final class ShowTransferTask implements Runnable {

    private Transfer transfer;


    ShowTransferTask(Transfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public final void run() {
        TransferPanel.doRefresh(transfer);
    }
}
