/*
 * Requests a coalesced mailbox refresh each time the Important filter item is checked or
 * unchecked, since an item listener fires for both.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ImportantToggleListener implements ItemListener {

    private MailboxPanel panel;

    ImportantToggleListener(MailboxPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        this.panel.scheduleRefresh();
    }
}
