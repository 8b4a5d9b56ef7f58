package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Responds to remember me checkbox toggle events
 */
final class RememberToggleListener implements ActionListener {

    private LoginPanel owner;

    RememberToggleListener(LoginPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Nothing to do here; the choice is saved on a successful login.
    }
}
