package com.torlevel.eldanex.desktop.ui;

/**
 * Runnable passing the captured flag to setIndeterminateProgress on the main window.
 */
final class BooleanTask implements Runnable {
    private MainWindow frame;
    private boolean flag;

    BooleanTask(MainWindow frame, boolean flag) {
        this.frame = frame;
        this.flag = flag;
    }

    @Override
    public final void run() {
        this.frame.setIndeterminateProgress(this.flag);
    }
}
