/*
 * Shows the password reset screen in the welcome card area when the Reset Password link is
 * clicked, and a hand cursor while hovering. The ResetPanel is built on the first click and kept
 * in this listener, so repeated clicks add the same instance again after clearing whatever the
 * card area held.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ResetPasswordLinkMouseListener extends MouseAdapter {

    private WelcomePanel welcomePanel;
    /** The 001 screen; the built WelcomePanel's own resetPasswordPanel field holds the 002 screen. */
    private ResetPanel resetPasswordPanel;

    ResetPasswordLinkMouseListener(WelcomePanel welcomePanel) {
        this.welcomePanel = welcomePanel;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (this.resetPasswordPanel == null) {
            this.resetPasswordPanel = new ResetPanel(welcomePanel.owner, welcomePanel.session);
        }

        // removeAll runs first so the card area holds only the reset screen at its center; the
        // previous screen's tips are then cleared before onComplete runs on the reset panel.
        welcomePanel.cardPanel.removeAll();
        welcomePanel.cardPanel.add(this.resetPasswordPanel, BorderLayout.CENTER);
        welcomePanel.cardPanel.updateUI();

        welcomePanel.guiHelper.clearTips();
        this.resetPasswordPanel.onComplete();
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        welcomePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        welcomePanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
