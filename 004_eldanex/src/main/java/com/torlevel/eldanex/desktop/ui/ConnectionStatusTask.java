/*
 * Updates the connection icon and posts a notification after the connection status changes, then
 * refreshes the usage figures. The payload's text is compared with OFFLINE without regard to case,
 * and any other status counts as connected. When connected, the icon depends on the peer type the
 * client reports.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.jallevel.common.net.ConnectionStatus;
import com.jallevel.common.util.NotificationType;

import javax.swing.ImageIcon;

final class ConnectionStatusTask implements Runnable {
    private Object payload;
    private EventDispatcher owner;

    ConnectionStatusTask(final EventDispatcher dispatcher, final Object data) {
        owner = dispatcher;
        payload = data;
    }

    public final void run() {
        // A null payload throws here, before any change to the window.
        String status = payload.toString();
        // The defaults describe the connected case; only the offline branch replaces them with an
        // error.
        NotificationType lvl = NotificationType.INFO;
        String message = "Connected to Eldanex network";

        if (status.equalsIgnoreCase(ConnectionStatus.OFFLINE.toString())) {
            owner.panel.connectionStatusLabel.setIcon(new ImageIcon(getClass()
                    .getResource("/icons/eldanex/offline.png")));
            message = "Disconnected from Eldanex network";
            lvl = NotificationType.ERROR;
        } else {
            byte peerType = EldanexClient.getInstance().getPeerType();

            // Peer type 2 gets the super icon; every other value, unknown ones included, gets the
            // basic icon.
            switch (peerType) {
            case 2:
                owner.panel.connectionStatusLabel.setIcon(new ImageIcon(
                        getClass().getResource("/icons/eldanex/super.png")));
                break;
            default:
                owner.panel.connectionStatusLabel.setIcon(new ImageIcon(
                        getClass().getResource("/icons/eldanex/basic.png")));
                break;
            }
        }
        owner.panel.showNotification("Connection Status", message, lvl);

        owner.panel.refreshUsageAsync();
    }

}
