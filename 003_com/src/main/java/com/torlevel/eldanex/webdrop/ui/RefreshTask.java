/*
 * Runs WebDropPanel.loadDrops; refresh queues this task when it is called off the event thread.
 */
package com.torlevel.eldanex.webdrop.ui;

final class RefreshTask implements Runnable {

    private WebDropPanel panel;

    RefreshTask(WebDropPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.loadDrops();
    }
}
