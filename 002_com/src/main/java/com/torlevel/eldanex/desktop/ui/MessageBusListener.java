package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.desktop.ui.contacts.ContactsPanel;
import com.torlevel.eldanex.desktop.ui.transfers.TransferPanel;
import com.jallevel.common.util.KeyValueSink;

final class MessageBusListener implements KeyValueSink {

    private MainPanel panel;

    MessageBusListener(MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void put(String key, Object value) {
        // The key is compared ignoring case. A closed transfers tab stops progress events and a
        // closed contacts tab stops status events. Other values are ignored.
        if (key.equalsIgnoreCase(TabHeader.tabClosedKey)) {
            // a tab was closed
            if (value instanceof TransferPanel) {
                ClientManager.getInstance().removeListener(EventType.XFERPROGRESSCHANGED);
            } else if (value instanceof ContactsPanel) {
                ClientManager.getInstance().removeListener(EventType.CONTACTSTATUSCHANGED);
            }
        }
    }
}
