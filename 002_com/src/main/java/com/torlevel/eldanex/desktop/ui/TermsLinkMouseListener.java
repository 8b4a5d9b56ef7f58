/*
 * Makes the terms label act as a link. A click opens a 640×480 always-on-top dialog owned by the
 * parent window, showing a LicensePanel with its buttons hidden and placed at the point from
 * HttpTransfer.centerComponent. Hovering switches the whole panel's cursor to a hand until the
 * pointer leaves.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;

import com.torlevel.eldanex.transfer.HttpTransfer;

/**
 * Handles clicks on terms link
 */
final class TermsLinkMouseListener extends MouseAdapter {

    private CreateAccountPanel panel;

    TermsLinkMouseListener(CreateAccountPanel panel) {
        super();
        this.panel = panel;
    }

    /**
     * Displays the terms
     */
    @Override
    public void mouseClicked(MouseEvent e) {       
        final JDialog dialog = new JDialog(panel.parentWindow, "License Agreement");
        final LicensePanel lp = new LicensePanel();
        // Hiding the button panel leaves the dialog for viewing only.
        lp.buttonPanel.setVisible(false);
        dialog.getContentPane().add(lp, BorderLayout.CENTER);
        dialog.setSize(640, 480);
        Point p2 = HttpTransfer.centerComponent(dialog, panel.parentWindow);
        dialog.setAlwaysOnTop(true);
        dialog.setLocation(p2);
        dialog.setVisible(true);
    }

    /**
     * Sets cursor to hand when pointer enters
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        final CreateAccountPanel p = panel;
        // The cursor is set on the whole CreateAccountPanel, not just the label, so it stays a
        // hand anywhere over the panel until mouseExited resets it.
        p.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Sets cursor to default when pointer exits
     */
    @Override
    public void mouseExited(MouseEvent e) {
        final CreateAccountPanel p = panel;
        p.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

}
