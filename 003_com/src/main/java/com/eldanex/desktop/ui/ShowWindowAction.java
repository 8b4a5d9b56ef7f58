/*
 * Bring to Front action: makes the frame visible and raises it; any exception from either call is
 * ignored.
 */
package com.eldanex.desktop.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowWindowAction extends AbstractAction {
    private Eldanex owner;

    ShowWindowAction(Eldanex owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        try {
            owner.setVisible(true);
            owner.toFront();
        } catch (Exception e) {
        }
    }
}
