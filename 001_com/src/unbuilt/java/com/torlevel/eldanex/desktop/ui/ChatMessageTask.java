package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.EldanexService;

import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Shows an incoming chat message on the Swing thread, adding the chat tab first.
 */
final class ChatMessageTask implements Runnable {
    private ClientEventHandler handler;
    private Object payload;

    ChatMessageTask(ClientEventHandler handler, Object payload) {
        this.handler = handler;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            // The payload must be a Map with String FROM and DEVICEIDFROM entries. Any failure, a
            // missing icon included, drops the message and prints the error.
            Map message = (Map)this.payload;
            this.handler.mainFrame.mainView.addTab("Chat", new ImageIcon(this.getClass().getResource("/icons/eldanex/chat20.png")), this.handler.mainFrame.chatFrame, true, true, null);
            this.handler.mainFrame.chatFrame.showMessage(EldanexService.getInstance().getDeviceSettings((String)message.get("FROM"), (String)message.get("DEVICEIDFROM")), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
