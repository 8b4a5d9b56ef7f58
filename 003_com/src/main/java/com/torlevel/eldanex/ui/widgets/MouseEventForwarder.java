/*
 * Routes mouse events to three static CreateAccountPanel handlers, passing the captured panel.
 * Clicks go to termsLinkMouseClicked, while entering and leaving go to createButtonMouseEntered
 * and createButtonMouseExited; other mouse events are ignored.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseEventForwarder extends MouseAdapter {
    private CreateAccountPanel owner;

    MouseEventForwarder(CreateAccountPanel owner){
        this.owner = owner;}

    @Override
    public final void mouseClicked(MouseEvent e) {
        CreateAccountPanel.termsLinkMouseClicked(owner, e);
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        CreateAccountPanel.createButtonMouseEntered(owner, e);
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        CreateAccountPanel.createButtonMouseExited(owner, e);
    }
}
