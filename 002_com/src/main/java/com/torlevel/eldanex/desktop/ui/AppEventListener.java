package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.Callback;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.desktop.core.IconProvider;

import javax.swing.SwingUtilities;

final class AppEventListener implements Callback {

    final MainPanel panel;

    AppEventListener(MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void accept(Object source, Object msg) {
        // The source must be an EventType, or the cast throws. The icon cache is cleared on the
        // calling thread before the refresh is queued, so the refresh draws new icons.
        switch ((EventType) source) {
            case CONTACTSTATUSCHANGED:
                // clear the icon cache
                IconProvider.clearIconCache();
                //do work on EDT
                SwingUtilities.invokeLater(new ContactStatusTask(AppEventListener.this));
                break;
            default:
                break;
        }
    }
}
