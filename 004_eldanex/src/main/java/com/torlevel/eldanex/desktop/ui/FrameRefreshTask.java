/*
 * Runnable that calls refreshUsage on the captured main window each time it runs.
 */
package com.torlevel.eldanex.desktop.ui;

final class FrameRefreshTask implements Runnable {
    private MainWindow frame;

    FrameRefreshTask(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void run() {
        this.frame.refreshUsage();
    }
}
