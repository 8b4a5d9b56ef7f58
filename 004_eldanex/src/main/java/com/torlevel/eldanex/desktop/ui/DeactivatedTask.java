/*
 * Closes the program after the account is deactivated: it shuts down single-instance support,
 * takes the client offline, shows the payload in an error dialog and then quits.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.support.SingleInstance;
import com.torlevel.eldanex.transfer.EldanexClient;

import javax.swing.JOptionPane;

final class DeactivatedTask implements Runnable {
    private Object payload;
    private EventDispatcher owner;

    DeactivatedTask(final EventDispatcher dispatcher, final Object data) {
        owner = dispatcher;
        payload = data;
    }

    public final void run() {
        // Both stop before the modal dialog opens, so the client is offline while the user reads
        // the message.
        SingleInstance.getInstance().shutdown();
        EldanexClient.getInstance().goOffline();

        JOptionPane.showMessageDialog(owner.panel.frame, payload,
                "Account Deactivated", JOptionPane.ERROR_MESSAGE);
        owner.panel.quitApplication();
    }

}
