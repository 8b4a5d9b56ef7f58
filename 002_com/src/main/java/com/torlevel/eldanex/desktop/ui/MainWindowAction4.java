/*
 * Forwards each action event to the owning main panel's settings-button handler, so the panel can
 * route a button through this small listener.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainWindowAction4 implements ActionListener {

    private MainPanel owner = null;

    MainWindowAction4(final MainPanel mainPanel) {
        this.owner = mainPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.settingsButtonClicked(e);
    }
}
