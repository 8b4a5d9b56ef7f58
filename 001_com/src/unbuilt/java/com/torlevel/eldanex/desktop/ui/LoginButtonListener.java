/*
 * Action listener for the LOGIN button that passes each click straight to LoginPanel.attemptLogin,
 * the same path the Enter key in the password field takes.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoginButtonListener implements ActionListener {

    private LoginPanel panel;

    LoginButtonListener(LoginPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.attemptLogin();
    }
}
