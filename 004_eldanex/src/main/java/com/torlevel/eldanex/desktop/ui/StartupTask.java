/*
 * Restarts the client under a wait cursor. It first takes it offline, shuts down SingleInstance
 * and runs the daily updates, then checks for another instance, starts EldanexClient and may
 * schedule a port scan. There is no catch, so an exception still restores the cursor and then
 * propagates.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.support.SingleInstance;
import com.torlevel.eldanex.transfer.EldanexClient;

final class StartupTask implements Runnable {
    private MainWindow frame;

    StartupTask(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void run() {
        try {
            frame.showWaitCursor();
            EldanexClient.getInstance().goOffline();
            SingleInstance.getInstance().shutdown();
            frame.performDailyUpdates();
            // Check single instance
            this.frame.checkSingleInstance();
            EldanexClient.getInstance().start();
            // Auto scan
            if (EldanexClient.getInstance().getPeerType() != 2) {
                String val = EldanexClient.getInstance().getPref("AUTOCONFIGFW", Boolean.toString(true));
                if (val.equalsIgnoreCase(Boolean.toString(true))) {
                    // Scan ports
                    SingleInstance.getInstance().schedulePortScan(frame);
                }
            }
        } finally {
            frame.hideWaitCursor();
        }
    }
}
