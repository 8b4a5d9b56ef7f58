package com.torlevel.eldanex.desktop.ui;

/**
 * Runs MainPanel.loadOutbox and nothing else.
 */
final class LoadOutboxTask implements Runnable {

    private MainPanel panel;

    LoadOutboxTask(MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.loadOutbox();
    }
}
