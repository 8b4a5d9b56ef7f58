/*
 * Receives key-value messages from tab headers. When a tab closes, it removes the client listener
 * tied to that tab's content: progress events for a transfer panel and contact status events for a
 * contact list. All other keys and panel types are ignored.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.ui.contacts.ContactListPanel;
import com.torlevel.eldanex.desktop.ui.transfers.TransferPanel;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.core.EventType;
import com.jallevel.common.util.KeyValueSink;

final class MessageDispatcher implements KeyValueSink {

    private MainWindow panel;

    MessageDispatcher(final MainWindow owner) {
        panel = owner;

    }

    public final void put(final String message, final Object data) {

        // The key is matched without regard to case against TabHeader's closed-tab key.
        if (message.equalsIgnoreCase(TabHeader.tabClosedKey)) {
            if (data instanceof TransferPanel) {
                EldanexClient.getInstance().removeListener(
                        EventType.XFERPROGRESSCHANGED);
            } else if (data instanceof ContactListPanel) {
                EldanexClient.getInstance().removeListener(
                        EventType.CONTACTSTATUSCHANGED);
            }
        }

    }

}
