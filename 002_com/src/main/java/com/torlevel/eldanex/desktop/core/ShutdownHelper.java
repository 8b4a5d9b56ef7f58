package com.torlevel.eldanex.desktop.core;

import com.torlevel.eldanex.core.ClientManager;
import com.jallevel.common.settings.Settings;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stops the application's services. A re-entrant call while a shutdown is running
 * returns immediately.
 */
public final class ShutdownHelper {

    private static ShutdownHelper instance = new ShutdownHelper();
    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicBoolean skip = new AtomicBoolean(false);

    public ShutdownHelper() {
    }

    public static ShutdownHelper getInstance() {
        return instance;
    }

    /**
     * Stop all services
     */
    public final synchronized void shutdown() {
        if (running.get()) {
            return;
        }
        running.set(true);
        try {
            Settings.getInstance().clear();
        } catch (Throwable error) {
        }
        //stop all background services
        ClientManager.getInstance();
        ClientManager.stopServices();
        //set running back to false
        running.set(false);
    }
}
