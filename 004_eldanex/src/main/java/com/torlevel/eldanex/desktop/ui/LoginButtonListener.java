/*
 * Forwards each login button click to LoginPanel.attemptLogin, so clicking the button and pressing
 * Enter in the password field share one path.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Responds to login button click events
 */
final class LoginButtonListener implements ActionListener {

    private LoginPanel owner;

    LoginButtonListener(LoginPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.attemptLogin();
    }
}
