package com.torlevel.eldanex.desktop.ui;

/**
 * Runs MainPanel.loadOutbox and nothing else.
 */
final class ShutdownTask implements Runnable {

    private MainPanel panel;

    ShutdownTask(MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.loadOutbox();
    }
}
