package com.torlevel.eldanex.ui.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Relays clicks, enter, exit and release to WelcomePanel's join-network link handlers,
 * with the owner attached. Press and motion events stay as MouseAdapter no-ops.
 */
final class WelcomePanelMouseForwarderB extends MouseAdapter {
    private WelcomePanel owner;

    WelcomePanelMouseForwarderB(WelcomePanel panel) {
        owner = panel;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        WelcomePanel.onClickJoinNetwork(owner, event);
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
        WelcomePanel.onEnterJoinNetwork(owner, event);
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        WelcomePanel.onExitJoinNetwork(owner, event);
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        WelcomePanel.onReleaseJoinNetwork(owner, event);
    }
}
