/*
 * Window listener that the Eldanex frame registers on itself; both its iconify and deiconify
 * handlers take no action.
 */
package com.eldanex.desktop.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowRestoreListener extends WindowAdapter {
    private Eldanex owner;

    WindowRestoreListener(Eldanex owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void windowIconified(WindowEvent evt) {
    }

    @Override
    public final void windowDeiconified(WindowEvent evt) {
    }
}
