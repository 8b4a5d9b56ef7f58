package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.storage.TransferImporter;

final class BackgroundInitThread extends Thread {
 
    private StartupTask task = null;
    
    BackgroundInitThread(final StartupTask t) {
        this.task = t;
    }
    
    @Override
    public final void run() {
        try {
            @SuppressWarnings("unused")
            final TransferImporter importer = new TransferImporter(task.username, task.password);
        } catch (Exception ignore) {
        }
    }
    
    
}
