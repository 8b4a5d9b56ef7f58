package com.torlevel.eldanex.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CreateAccountLinkMouseListener extends MouseAdapter {

    private WelcomePanel welcomePanel;

    CreateAccountLinkMouseListener(WelcomePanel welcomePanel) {
        this.welcomePanel = welcomePanel;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (welcomePanel.createAccountPanel == null) {
            welcomePanel.createAccountPanel = new RegistrationPanel(welcomePanel.window, welcomePanel.controller);
        }

        welcomePanel.contentPanel.removeAll();
        welcomePanel.contentPanel.add(welcomePanel.createAccountPanel, BorderLayout.CENTER);
        welcomePanel.contentPanel.updateUI();

        welcomePanel.autoTipHelper.reset();
        welcomePanel.createAccountPanel.showAutoTips();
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
