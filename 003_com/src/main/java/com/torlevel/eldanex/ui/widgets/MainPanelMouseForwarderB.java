package com.torlevel.eldanex.ui.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Relays clicks, enter, exit and release to WelcomePanel's B handlers with the owner attached.
 * Press and motion events stay as MouseAdapter no-ops.
 */
final class MainPanelMouseForwarderB extends MouseAdapter {
    private WelcomePanel owner;

    MainPanelMouseForwarderB(WelcomePanel panel) {
        owner = panel;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        WelcomePanel.onClickB(owner, event);
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
        WelcomePanel.onEnterB(owner, event);
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        WelcomePanel.onExitB(owner, event);
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        WelcomePanel.onReleaseB(owner, event);
    }
}
