/*
 * Passes the window-closing event to the owning ConfirmDialog's windowCloseRequested, which
 * decides how the close is handled.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseAdapter extends WindowAdapter {

    private ConfirmDialog owner;

    WindowCloseAdapter(ConfirmDialog dialog) {
        owner = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        owner.windowCloseRequested(event);
    }
}
