/*
 * Thread that builds a HistoryImporter from the login task's title and message. Any exception from
 * that is discarded, so the thread ends quietly.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.support.history.HistoryImporter;

final class HistoryImportThread extends Thread {
    private LoginTask task;

    HistoryImportThread(LoginTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            HistoryImporter importer = new HistoryImporter(this.task.title, this.task.message);
        } catch (Exception e) {
            // ignored
        }
    }
}
