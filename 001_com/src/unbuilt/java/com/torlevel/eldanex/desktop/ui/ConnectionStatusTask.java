/*
 * Shows the current network connection state on the Swing event thread: sets the status icon,
 * posts a notice and refreshes the frame's view. An offline status gets an ERROR notice; any other
 * status gets INFO.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.EldanexService;
import com.jallevel.common.peer.PeerType;
import com.jallevel.common.util.NoticeLevel;

import javax.swing.ImageIcon;

final class ConnectionStatusTask implements Runnable {
    private ClientEventHandler handler;
    private Object status;

    ConnectionStatusTask(ClientEventHandler handler, Object status) {
        this.handler = handler;
        this.status = status;
    }

    @Override
    public final void run() {
        NoticeLevel level = NoticeLevel.INFO;
        String message = "Connected to Eldanex network";
        String statusText = this.status.toString();
        // Matching is by string, ignoring case, against PeerType.OFFLINE; a null status throws
        // before any change.
        if(statusText.equalsIgnoreCase(PeerType.OFFLINE.toString())) {
            this.handler.mainFrame.statusIcon.setIcon(new ImageIcon(this.getClass().getResource("/icons/eldanex/offline.png")));
            message = "Disconnected from Eldanex network";
            level = NoticeLevel.ERROR;
        } else {
            // When online, the icon follows the service's peer type: 2 selects the super icon and
            // every other value the basic one.
            switch(EldanexService.getInstance().getPeerType()) {
                case 2:
                    this.handler.mainFrame.statusIcon.setIcon(new ImageIcon(this.getClass().getResource("/icons/eldanex/super.png")));
                    break;
                default:
                    this.handler.mainFrame.statusIcon.setIcon(new ImageIcon(this.getClass().getResource("/icons/eldanex/basic.png")));
            }
        }

        this.handler.mainFrame.showNotice("Connection Status", message, level);
        MainFrame.refreshView(this.handler.mainFrame);
    }
}
