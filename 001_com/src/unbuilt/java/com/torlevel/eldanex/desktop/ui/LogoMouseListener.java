/*
 * Makes the logo act as a link: a click opens the product site in the system browser through
 * java.awt.Desktop, and hovering switches the welcome panel's cursor to a hand and back.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JOptionPane;

final class LogoMouseListener extends MouseAdapter {

    private WelcomePanel welcomePanel;

    LogoMouseListener(WelcomePanel welcomePanel) {
        this.welcomePanel = welcomePanel;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        try {
            Desktop.getDesktop().browse(URI.create("http://www.fileshuttle.example"));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(welcomePanel, "Failed to open browser. Please visit http://www.fileshuttle.example.");
        }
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
