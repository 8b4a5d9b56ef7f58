/*
 * Shows the forced-logout payload in a modal error dialog, then shuts the main window down once
 * the user dismisses it, since showMessageDialog blocks until then.
 */
package com.torlevel.eldanex.desktop.ui;

import javax.swing.JOptionPane;

final class ForcedCloseTask implements Runnable {
    private ClientEventHandler handler;
    private Object message;

    ForcedCloseTask(ClientEventHandler handler, Object message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        JOptionPane.showMessageDialog(this.handler.mainFrame.frame, this.message, "Eldanex Will Close", JOptionPane.ERROR_MESSAGE);
        this.handler.mainFrame.shutdown();
    }
}
