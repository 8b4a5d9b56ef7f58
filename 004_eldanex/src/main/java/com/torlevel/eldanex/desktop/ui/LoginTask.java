/*
 * Brings the client up after login while a wait cursor is shown. It points log.dir at a logs
 * folder, records license acceptance, checks for another instance, starts EldanexClient and may
 * schedule a port scan. The finally block then restores the cursor, refreshes both bins, loads
 * pending contacts, starts a HistoryImportThread that reads this task's title and message, and
 * warns if the client reports an IP change.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.support.SingleInstance;
import com.torlevel.eldanex.transfer.AccountApi;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.jallevel.common.util.AppConfig;

import javax.swing.JOptionPane;

final class LoginTask implements Runnable {
    /**
     * Package-visible so that HistoryImportThread can pass title and message on to
     * HistoryImporter.
     */
    final String title;
    final String message;

    private MainWindow frame;

    LoginTask(MainWindow frame, String title, String message) {
        this.frame = frame;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        // Order: show the panel, set log.dir, record license acceptance, check single instance,
        // start the client, then maybe scan ports.
        try {
            frame.showWaitCursor();
            AppConfig config = AppConfig.getInstance("config/eldanex.properties", EldanexMain.class);
            // user.home is joined to "logs" with no separator added. For example, "/home/u/" gives
            // "/home/u/logs", while "/home/u" gives "/home/ulogs".
            String loc = config.getProperty("user.home") + "logs";
            AppConfig cfgLocal = AppConfig.getInstance("config/common.properties", AppConfig.class);
            cfgLocal.setProperty("log.dir", loc);
            EldanexClient.getInstance().setPref("licenseaccepted", AccountApi.TRUE_TEXT);

            frame.checkSingleInstance();

            EldanexClient.getInstance().start();

            // Auto scan
            if (EldanexClient.getInstance().getPeerType() != 2) {
                // A missing AUTOCONFIGFW pref defaults to "true". Because the compare ignores
                // case, "TRUE" also schedules the scan, and any other value skips it, as does peer
                // type 2.
                String val = EldanexClient.getInstance().getPref("AUTOCONFIGFW", Boolean.toString(true));
                if (val.equalsIgnoreCase(Boolean.toString(true))) {
                    // Scan ports
                    SingleInstance.getInstance().schedulePortScan(frame);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here still runs finally, so the refreshes, contact loading and history
            // import thread happen even after a failure.
            return;
        } finally {
            frame.hideWaitCursor();

            frame.refreshInBinAsync();
            frame.refreshOutBinAsync();
            EldanexClient.getInstance().loadPendingContacts();

            HistoryImportThread runner = new HistoryImportThread(this);
            // The history import thread runs at minimum priority.
            runner.setPriority(Thread.MIN_PRIORITY);
            runner.start();

            // Checked last in the finally block, so this modal warning can block only after the
            // refreshes, contact loading and history thread start have already run.
            if (EldanexClient.getInstance().isIpChanged()) {
                JOptionPane.showMessageDialog(frame.frame,
                        "Are you logged in to Eldanex from a different computer with this account?\nIf yes, then 'Exit' Eldanex on that computer.\nIf not, then ignore this message.",
                        "Connection change detected!", JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
