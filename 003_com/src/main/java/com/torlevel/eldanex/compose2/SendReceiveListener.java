/*
 * Starts at most one background sync at a time: when no sync is running, a click marks toolbar and
 * view busy, disables the button, and starts a SyncWorker.
 */
package com.torlevel.eldanex.compose2;

final class SendReceiveListener implements java.awt.event.ActionListener {

    private MainToolBar toolBar;

    SendReceiveListener(MainToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent event) {
        if (!toolBar.busy.get()) {
            toolBar.config.setBusy(true);
            toolBar.busy.set(true);
            toolBar.sendReceiveButton.setEnabled(false);
            new SyncWorker(toolBar).start();
        }
    }
}
