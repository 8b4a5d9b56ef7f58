/*
 * Captures a busy flag at construction and sets it on the main panel when run, so each instance
 * always applies the same value.
 */
package com.torlevel.eldanex.desktop.ui;

final class StatusUpdateTask implements Runnable {

    private MainPanel owner = null;

    private boolean enabled = false;

    StatusUpdateTask(final MainPanel mainPanel, boolean value) {
        this.owner = mainPanel;
        this.enabled = value;
    }

    @Override
    public final void run() {
        owner.setBusy(enabled);
    }
}
