/*
 * Forwards each action event to the owning main panel's new-button handler, so the panel can route
 * a button through this small listener.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowAction1 implements ActionListener {

    private MainPanel owner = null;

    MainWindowAction1(final MainPanel mainPanel) {
        this.owner = mainPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.newButtonClicked(e);
    }
}
