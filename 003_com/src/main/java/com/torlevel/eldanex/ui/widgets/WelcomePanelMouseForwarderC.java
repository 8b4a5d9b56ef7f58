package com.torlevel.eldanex.ui.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Relays clicks, enter, exit and release to WelcomePanel's reset-password link handlers,
 * with the owner attached. Press and motion events stay as MouseAdapter no-ops.
 */
final class WelcomePanelMouseForwarderC extends MouseAdapter {
    private WelcomePanel owner;

    WelcomePanelMouseForwarderC(WelcomePanel panel) {
        owner = panel;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        WelcomePanel.onClickResetPassword(owner, event);
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
        WelcomePanel.onEnterResetPassword(owner, event);
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        WelcomePanel.onExitResetPassword(owner, event);
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        WelcomePanel.onReleaseResetPassword(owner, event);
    }
}
