/*
 * Asks the user whether to accept a connection request that ClientManager describes. After the
 * dialog closes it clears the window's request-shown flag, sends the answer for the map's userId
 * and then rechecks pending connections.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;

import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Defines task to notify new connection request
 *
 */
final class ConnectionRequestTask implements Runnable {

    private Map data;

    private MainPanel window;

    ConnectionRequestTask(MainPanel window, final Map data) {
        this.window = window;
        this.data = data;
    }

    @Override
    public void run() {

        int responseSelected = JOptionPane.showConfirmDialog(window.frame, ClientManager.getInstance().describeConnectionRequest(data),
                "Connection Request", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        window.setConnectionRequestShown(false);
        // YES_OPTION and OK_OPTION share the same value, so Yes accepts the request; No, or
        // closing the dialog, declines it.
        if (responseSelected == JOptionPane.OK_OPTION) {
            ClientManager.getInstance().respondToConnection((String) data.get(EldanexService.userId), true);
            ClientManager.getInstance().checkPendingConnections();
        } else {
            ClientManager.getInstance().respondToConnection((String) data.get(EldanexService.userId), false);
            ClientManager.getInstance().checkPendingConnections();
        }

    }
}
