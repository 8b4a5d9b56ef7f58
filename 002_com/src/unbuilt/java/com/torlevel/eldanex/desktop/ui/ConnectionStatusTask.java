/*
 * For a new peer status, sets the connection icon, shows a status notice and refreshes the inbox.
 * The text and notice type start as connected and INFO. They switch to disconnected and ERROR when
 * the status text matches PeerType.OFFLINE ignoring case.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.ClientManager;
import com.jallevel.common.peer.PeerType;
import com.jallevel.common.util.NoticeType;

import javax.swing.ImageIcon;

final class ConnectionStatusTask implements Runnable {

    private AppEventListener2 handler;
    private Object status;

    ConnectionStatusTask(AppEventListener2 listener, Object status) {
        this.handler = listener;
        this.status = status;
    }

    @Override
    public void run() {
        final String statusText = status.toString();
        int state = NoticeType.INFO;
        String text = "Connected to Eldanex network";
        if (statusText.equalsIgnoreCase(PeerType.OFFLINE.toString())) {
            handler.window.connectionStatus.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/offline.png")));
            text = "Disconnected from Eldanex network";
            state = NoticeType.ERROR;
        } else {
            // Level 2 gets super.png, and every other level, including unknown ones, gets
            // basic.png.
            switch (ClientManager.getInstance().getConnectionLevel()) {
                case 2:
                    handler.window.connectionStatus.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/super.png")));
                    break;
                default:
                    handler.window.connectionStatus.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/basic.png")));
                    break;
            }

        }
        handler.window.showNotice("Connection Status", text, state);
        handler.window.updateInbox();
    }

}
