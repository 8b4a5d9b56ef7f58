/*
 * Replaces the welcome screen's card area with a registration screen when the Create Account link
 * is clicked, and shows a hand cursor while the pointer is over the link. The registration panel
 * is built on the first click and kept in this listener, so later clicks show the same instance
 * again.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CreateAccountLinkMouseListener extends MouseAdapter {

    private WelcomePanel welcomePanel;
    /** The 001 screen; the built WelcomePanel's own createAccountPanel field holds the 002 screen. */
    private RegistrationPanel createAccountPanel;

    CreateAccountLinkMouseListener(WelcomePanel welcomePanel) {
        this.welcomePanel = welcomePanel;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (this.createAccountPanel == null) {
            this.createAccountPanel = new RegistrationPanel(welcomePanel.owner, welcomePanel.session);
        }

        // removeAll clears whatever screen was shown, so the card area holds only the registration
        // panel at its center; updateUI then re-applies the look and feel to the card area.
        welcomePanel.cardPanel.removeAll();
        welcomePanel.cardPanel.add(this.createAccountPanel, BorderLayout.CENTER);
        welcomePanel.cardPanel.updateUI();

        // Tips from the previous screen are cleared before the new panel's onComplete runs.
        welcomePanel.guiHelper.clearTips();
        this.createAccountPanel.onComplete();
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
