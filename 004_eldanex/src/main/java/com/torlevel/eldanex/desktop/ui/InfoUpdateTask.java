package com.torlevel.eldanex.desktop.ui;

import com.jallevel.common.util.Notification;

/**
 * Runnable that passes the captured Notification to showTrayNotification on the main window.
 */
final class InfoUpdateTask implements Runnable {
    private MainWindow frame;
    private Notification info;

    InfoUpdateTask(MainWindow frame, Notification info) {
        this.frame = frame;
        this.info = info;
    }

    @Override
    public final void run() {
        this.frame.showTrayNotification(this.info);
    }
}
