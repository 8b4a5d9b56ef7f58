package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.Transfer;

/**
 * Runnable that opens the captured Transfer through openAttachment on the main window.
 */
final class ItemTask implements Runnable {
    private MainWindow frame;
    private Transfer item;

    ItemTask(MainWindow frame, Transfer item) {
        this.frame = frame;
        this.item = item;
    }

    @Override
    public final void run() {
        this.frame.openAttachment(this.item);
    }
}
