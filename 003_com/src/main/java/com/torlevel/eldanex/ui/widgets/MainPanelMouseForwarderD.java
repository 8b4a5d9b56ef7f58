package com.torlevel.eldanex.ui.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Relays clicks, enter, exit and release to WelcomePanel's D handlers with the owner attached.
 * Press and motion events stay as MouseAdapter no-ops.
 */
final class MainPanelMouseForwarderD extends MouseAdapter {
    private WelcomePanel owner;

    MainPanelMouseForwarderD(WelcomePanel target) {
        owner = target;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        WelcomePanel.onClickD(owner, event);
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
        WelcomePanel.onEnterD(owner, event);
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        WelcomePanel.onExitD(owner, event);
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        WelcomePanel.onReleaseD(owner, event);
    }
}
