package com.torlevel.eldanex.ui.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Relays clicks, enter, exit and release to WelcomePanel's create-account link handlers,
 * with the owner attached. Press and motion events stay as MouseAdapter no-ops.
 */
final class WelcomePanelMouseForwarderA extends MouseAdapter {
    private WelcomePanel owner;

    WelcomePanelMouseForwarderA(WelcomePanel panel) {
        owner = panel;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        WelcomePanel.onClickCreateAccount(owner, event);
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
        WelcomePanel.onEnterCreateAccount(owner, event);
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        WelcomePanel.onExitCreateAccount(owner, event);
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        WelcomePanel.onReleaseCreateAccount(owner, event);
    }
}
