/*
 * Opens the Chat tab and hands a chat to the window's message handler. The text is wrapped in a
 * new map under messageText and passed to openChat along with the stored data map. Any exception,
 * including one from a missing icon resource, is dropped without notice.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.EldanexService;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

final class ChatMessageTask implements Runnable {

    private String text;

    private Map data;

    private MainPanel window;

    ChatMessageTask(MainPanel window, final String text, final Map data) {
        this.window = window;
        this.text = text;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            window.tabs.openTab("Chat", new ImageIcon(getClass().getResource("/icons/eldanex/chat20.png")), window.messageHandler, true, true, null);
            Map map = new HashMap();
            map.put(EldanexService.messageText, text);
            window.messageHandler.openChat(data, map);

        } catch (Exception ex) {
        }

    }
}
