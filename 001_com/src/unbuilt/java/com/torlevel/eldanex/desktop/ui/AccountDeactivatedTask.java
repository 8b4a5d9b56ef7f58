/*
 * Ends the session after account deactivation: stops the delayed starter and logs out, then shows
 * the payload in a modal error dialog (message type 0) and shuts the window down once it is
 * dismissed.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.support.DelayedStarter;
import com.torlevel.eldanex.transfer.EldanexService;

import javax.swing.JOptionPane;

final class AccountDeactivatedTask implements Runnable {
    private ClientEventHandler handler;
    private Object message;

    AccountDeactivatedTask(ClientEventHandler handler, Object message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        DelayedStarter.getInstance().stop();
        EldanexService.getInstance().logout();
        JOptionPane.showMessageDialog(this.handler.mainFrame.frame, this.message, "Account Deactivated", 0);
        this.handler.mainFrame.shutdown();
    }
}
