/*
 * Ends the session when the account is deactivated, and AppEventListener2 queues it on the Swing
 * event thread. ShutdownHelper shuts down and the client logs out before the modal error dialog
 * appears over the main frame. The window shuts down once that dialog is dismissed.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.ShutdownHelper;

import javax.swing.JOptionPane;

/**
 * Task to show notice for deactivated account
 */
final class AccountDeactivatedTask implements Runnable {

    private Object message;

    private AppEventListener2 handler;

    /**
     * Constructor
     */
    AccountDeactivatedTask(AppEventListener2 listener, final Object message) {
        this.handler = listener;
        this.message = message;
    }
    
    /**
     * Runs task to show notice
     */
    @Override
    public void run() {
        ShutdownHelper.getInstance().shutdown();
        ClientManager.getInstance().logout();        
        JOptionPane.showMessageDialog(handler.window.frame, message, "Account Deactivated", JOptionPane.ERROR_MESSAGE);
        handler.window.shutdown();
    }
}
