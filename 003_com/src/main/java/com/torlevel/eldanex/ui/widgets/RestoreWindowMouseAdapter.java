/*
 * On a click, restores the owner's mainFrame the same way RestoreWindowAction does. The moved and
 * entered overrides add no behavior.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RestoreWindowMouseAdapter extends MouseAdapter {

    private MainPanel owner;

    RestoreWindowMouseAdapter(MainPanel p) {
        owner = p;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        try {
            // clear the iconified bit and bring the frame to the front
            int state = owner.mainFrame.getExtendedState();
            // Clearing only ICONIFIED keeps the rest: NORMAL|ICONIFIED gives NORMAL, and
            // MAXIMIZED_BOTH|ICONIFIED gives MAXIMIZED_BOTH.
            state = state & ~Frame.ICONIFIED;
            owner.mainFrame.setExtendedState(state);
            // setVisible runs after the state change, so a hidden frame reappears already
            // restored, and toFront and requestFocus then raise it.
            owner.mainFrame.setVisible(true);
            owner.mainFrame.toFront();
            owner.mainFrame.requestFocus();
        } catch (Exception bex) {}
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        super.mouseEntered(e);
    }
}
