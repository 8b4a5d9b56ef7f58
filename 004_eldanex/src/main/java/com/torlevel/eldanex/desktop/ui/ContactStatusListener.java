/*
 * Reacts to contact status changes by clearing cached file thumbnails, then queuing a contacts
 * panel refresh on the Swing thread; it ignores all other event types.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.support.FileIcons;
import com.torlevel.eldanex.transfer.EventListener;
import com.torlevel.eldanex.core.EventType;

import javax.swing.SwingUtilities;

final class ContactStatusListener implements EventListener {
    /**
     * Read by ContactRefreshTask to reach the contacts panel.
     */
    final MainWindow panel;

    ContactStatusListener(final MainWindow window) {
        panel = window;
    }

    public final void onEvent(final EventType type, final Object data) {
        switch (type) {
        case CONTACTSTATUSCHANGED:
            FileIcons.clearThumbnails();
            SwingUtilities.invokeLater(new ContactRefreshTask(this));

        // Falling through from the case above does nothing more, because default only breaks.
        default:
            break;
        }

    }

}
