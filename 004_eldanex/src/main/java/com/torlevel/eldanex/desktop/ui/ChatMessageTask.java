/*
 * Opens the chat tab and shows an incoming chat message, reading the sender and text from the FROM
 * and CONTENT entries of a map payload.
 */
package com.torlevel.eldanex.desktop.ui;

import java.util.Map;

import javax.swing.ImageIcon;

final class ChatMessageTask implements Runnable {
    private Object payload;
    private EventDispatcher owner;

    ChatMessageTask(final EventDispatcher dispatcher, final Object data) {
        owner = dispatcher;
        payload = data;
    }

    public final void run() {
        try {
            // A payload that is not a Map, or that lacks either key, throws; the exception is
            // printed and the message is not shown.
            Map chatMessage = (Map) payload;
            owner.panel.tabbedPane.addNamedTab("Chat", new ImageIcon(getClass()
                    .getResource("/icons/eldanex/chat20.png")),
                    owner.panel.tabManager, true, true, null);
            owner.panel.tabManager.showChat(chatMessage.get("FROM").toString(),
                    chatMessage.get("CONTENT").toString());

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

    }

}
