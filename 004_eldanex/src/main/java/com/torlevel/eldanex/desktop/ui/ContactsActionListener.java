package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to contactsButtonActionPerformed on the main window.
 */
final class ContactsActionListener implements ActionListener {
    private MainWindow frame;

    ContactsActionListener(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        this.frame.contactsButtonActionPerformed(evt);
    }
}
