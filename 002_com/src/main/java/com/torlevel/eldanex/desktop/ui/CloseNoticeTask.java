/*
 * Handles a forced logout on the Swing event thread. It shows the payload in a modal error dialog
 * over the main frame and shuts the window down only after the dialog is dismissed.
 */
package com.torlevel.eldanex.desktop.ui;

import javax.swing.JOptionPane;

final class CloseNoticeTask implements Runnable {

    private Object message;

    private AppEventListener2 handler;

    /**
     * Constructor
     */
    CloseNoticeTask(AppEventListener2 listener, final Object message) {
        this.handler = listener;
        this.message = message;
    }

    /**
     * Runs task to show notice
     */
    @Override
    public void run() {
        
        JOptionPane.showMessageDialog(handler.window.frame, message, "Eldanex Will Close", JOptionPane.ERROR_MESSAGE);
        handler.window.shutdown();
    }
}
