package com.torlevel.eldanex.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ResetPasswordLinkMouseListener extends MouseAdapter {

    private WelcomePanel welcomePanel;

    ResetPasswordLinkMouseListener(WelcomePanel welcomePanel) {
        this.welcomePanel = welcomePanel;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (welcomePanel.resetPasswordPanel == null) {
            welcomePanel.resetPasswordPanel = new ResetPanel(welcomePanel.window, welcomePanel.controller);
        }

        welcomePanel.contentPanel.removeAll();
        welcomePanel.contentPanel.add(welcomePanel.resetPasswordPanel, BorderLayout.CENTER);
        welcomePanel.contentPanel.updateUI();

        welcomePanel.autoTipHelper.reset();
        welcomePanel.resetPasswordPanel.showAutoTips();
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
