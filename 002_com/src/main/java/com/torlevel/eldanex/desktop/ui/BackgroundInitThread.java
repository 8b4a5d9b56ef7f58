/*
 * Builds a transfer importer from the stored username and password on its own thread; any
 * exception thrown while constructing it goes to this thread's uncaught-exception handler instead
 * of escaping run.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.storage.TransferImporter;

final class BackgroundInitThread extends Thread {
 
    private String username;
    private String password;
    
    BackgroundInitThread(final String username, final String password) {
        this.username = username;
        this.password = password;
    }
    
    @Override
    public final void run() {
        try {
            @SuppressWarnings("unused")
            final TransferImporter importer = new TransferImporter(username, password);
        } catch (Exception e) {
            getUncaughtExceptionHandler().uncaughtException(this, e);
        }
    }
    
    
}
