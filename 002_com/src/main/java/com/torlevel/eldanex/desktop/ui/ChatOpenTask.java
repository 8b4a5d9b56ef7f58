/*
 * Adds the Chat tab and delivers an incoming message to the window's message handler.
 * AppEventListener2 queues it on the Swing event thread for MESSAGE events.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

final class ChatOpenTask implements Runnable {

    private Object data;

    private AppEventListener2 handler;

    ChatOpenTask(AppEventListener2 listener, final Object data) {
        this.handler = listener;
        this.data = data;
    }

    @Override
    public void run() {
        // Non-Map data, a missing icon or a failed lookup is logged, and no chat opens.
        try {
            final Map info = Map.class.cast(data);

            handler.window.tabs.addNamedTab("Chat", new ImageIcon(getClass().getResource("/icons/eldanex/chat20.png")), handler.window.messageHandler, true, true, null);

            // The sender's device entry is looked up from the map's fromField and deviceIdFrom
            // values and passed along with the whole map. This step runs after the tab is added,
            // so a failure here still leaves the Chat tab open.
            handler.window.messageHandler.receiveMessage(ClientManager.getInstance().getDeviceMap((
                    String) info.get(EldanexService.fromField), (String) info.get(EldanexService.deviceIdFrom)), info);

        } catch (Exception ex) {
            Logger.getLogger(ChatOpenTask.class.getName()).log(Level.WARNING, "Could not open chat session", ex);
        }
    }
}
