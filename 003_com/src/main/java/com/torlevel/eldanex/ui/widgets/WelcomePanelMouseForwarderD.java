package com.torlevel.eldanex.ui.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Relays clicks, enter, exit and release to WelcomePanel's learn-more link handlers,
 * with the owner attached. Press and motion events stay as MouseAdapter no-ops.
 */
final class WelcomePanelMouseForwarderD extends MouseAdapter {
    private WelcomePanel owner;

    WelcomePanelMouseForwarderD(WelcomePanel target) {
        owner = target;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        WelcomePanel.onClickLearnMore(owner, event);
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
        WelcomePanel.onEnterLearnMore(owner, event);
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        WelcomePanel.onExitLearnMore(owner, event);
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        WelcomePanel.onReleaseLearnMore(owner, event);
    }
}
