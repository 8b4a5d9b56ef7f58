package com.torlevel.eldanex.desktop.ui;

/**
 * Reloads the panel's inbox when run.
 */
final class RefreshTask implements Runnable {

    private MainPanel panel;

    RefreshTask(MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.loadInbox();
    }
}
