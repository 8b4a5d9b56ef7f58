/*
 * Replaces the welcome screen's card area with the login panel when the Login link is clicked, and
 * shows a hand cursor while hovering. Unlike the other link listeners, it keeps the panel in the
 * WelcomePanel's own loginPanel field and creates it only when that field is null, so a panel
 * built earlier is reused.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class LoginLinkMouseListener extends MouseAdapter {

    private WelcomePanel welcomePanel;

    LoginLinkMouseListener(WelcomePanel welcomePanel) {
        this.welcomePanel = welcomePanel;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (welcomePanel.loginPanel == null) {
            welcomePanel.loginPanel = new LoginPanel(welcomePanel.owner, ((MainWindowBridge) welcomePanel.session).host);
        }

        welcomePanel.cardPanel.removeAll();
        welcomePanel.cardPanel.add(welcomePanel.loginPanel, BorderLayout.CENTER);
        // Here updateUI runs on the login panel itself rather than on the card area, before the
        // tips are cleared and onComplete runs.
        welcomePanel.loginPanel.updateUI();

        welcomePanel.guiHelper.clearTips();
        welcomePanel.loginPanel.onComplete();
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
