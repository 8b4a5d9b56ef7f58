/*
 * Key listener that starts a login on the given LoginPanel whenever Enter is pressed in the
 * component it is attached to, which is the password field.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EnterKeyAdapter extends KeyAdapter {

    private LoginPanel panel;

    EnterKeyAdapter(LoginPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            panel.attemptLogin();
        }
    }
}
