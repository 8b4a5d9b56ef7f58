package com.torlevel.eldanex.desktop.ui;

import com.jallevel.common.util.InfoItem;

/**
 * Runnable that passes the captured InfoItem to displayInfo on the main window.
 */
final class InfoUpdateTask implements Runnable {
    private MainWindow frame;
    private InfoItem info;

    InfoUpdateTask(MainWindow frame, InfoItem info) {
        this.frame = frame;
        this.info = info;
    }

    @Override
    public final void run() {
        this.frame.displayInfo(this.info);
    }
}
