/*
 * Runs the startup sequence for the main panel. Under a wait cursor it sets the log directory from
 * the configured home path, records license acceptance and starts the client session. The finally
 * block then always restores the cursor, refreshes both mailboxes, checks pending connections and
 * starts the remaining initialization on a minimum-priority thread.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.jallevel.common.util.PropertyFile;

final class StartupTask implements Runnable {

    private MainPanel owner = null;
    
    final String username;
    final String password;
    
    StartupTask(final MainPanel mainPanel, final String userName, final String pwd) {
        owner = mainPanel;
        username = userName;
        password = pwd;
    }

    @Override
    public final void run() {
        try {
            owner.showWaitCursor();
            
            //setup paths
            final PropertyFile props = PropertyFile.load("config/eldanex.properties", EldanexMain.class);
            final String home = props.get("user.home");
            // Plain concatenation, so user.home must end with a separator; for example, "/data/"
            // gives "/data/logs".
            final String logdir = home + "logs";
            
            PropertyFile.load("config/common.properties", PropertyFile.class).set("log.dir", logdir);
            
            ClientManager.getInstance().setPreference("licenseaccepted", EldanexService.trueText);
            MainPanel.access$000(owner);
            ClientManager.getInstance().startSession();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            owner.hideWaitCursor();
            owner.refreshInbox();
            owner.refreshOutbox();
            ClientManager.getInstance().checkPendingConnections();
            //continue in a low-priority background thread
            final Thread t = new BackgroundInitThread(this);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }
}
