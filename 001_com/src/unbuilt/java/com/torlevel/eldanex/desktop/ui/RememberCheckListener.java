/*
 * Action listener for the remember checkbox that takes no action on clicks; LoginPanel reads the
 * checkbox state itself when a login succeeds.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RememberCheckListener implements ActionListener {

    private LoginPanel panel;

    RememberCheckListener(LoginPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Do nothing
    }
}
