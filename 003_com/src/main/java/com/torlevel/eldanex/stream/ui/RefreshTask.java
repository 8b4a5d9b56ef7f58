/*
 * Runs the streams panel's refresh on the event thread after scheduleRefresh posts it through
 * invokeLater.
 */
package com.torlevel.eldanex.stream.ui;

final class RefreshTask implements Runnable {

    private StreamsPanel owner;

    RefreshTask(StreamsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.refresh();
    }
}
