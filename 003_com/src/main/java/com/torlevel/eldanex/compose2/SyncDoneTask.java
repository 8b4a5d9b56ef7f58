/*
 * Runs on the event thread after a SyncWorker ends, clearing the view's busy state and the toolbar
 * flag and re-enabling send-and-receive.
 */
package com.torlevel.eldanex.compose2;

final class SyncDoneTask implements Runnable {

    private SyncWorker worker;

    SyncDoneTask(SyncWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.toolBar.config.setBusy(false);
        worker.toolBar.busy.set(false);
        worker.toolBar.sendReceiveButton.setEnabled(true);
    }
}
