/*
 * Starts a login attempt through LoginPanel.attemptLogin when Enter is pressed in the password
 * field; other keys are left to normal typing.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Listens to password key events
 */
final class PasswordKeyListener extends KeyAdapter {

    private LoginPanel owner;

    PasswordKeyListener(LoginPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            owner.attemptLogin();
        }
    }
}
