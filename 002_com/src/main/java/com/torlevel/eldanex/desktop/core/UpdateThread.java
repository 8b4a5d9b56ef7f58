package com.torlevel.eldanex.desktop.core;

/**
 *
 * Simple update thread to update application online
 */
final class UpdateThread extends Thread {

    private AppUpdater updater;

    UpdateThread(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void run() {
        updater.applyUpdates();
    }
}
