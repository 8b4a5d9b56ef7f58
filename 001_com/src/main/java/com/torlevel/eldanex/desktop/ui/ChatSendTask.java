package com.torlevel.eldanex.desktop.ui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Echoes an outgoing chat message into the chat tab on the Swing thread.
 */
final class ChatSendTask implements Runnable {
    private String message;
    private Map recipients;
    private MainPanel frame;

    ChatSendTask(MainPanel frame, String message, Map recipients) {
        this.frame = frame;
        this.message = message;
        this.recipients = recipients;
    }

    @Override
    public final void run() {
        try {
            this.frame.tabs.addNamedTab("Chat", new ImageIcon(this.getClass().getResource("/icons/eldanex/chat20.png")), this.frame.messageHandler, true, true, null);
            // Only the MESSAGE key is set, and the recipients map goes where incoming messages
            // pass device settings. Any failure is printed.
            HashMap content = new HashMap();
            content.put("MESSAGE", this.message);
            this.frame.messageHandler.receiveMessage(this.recipients, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
