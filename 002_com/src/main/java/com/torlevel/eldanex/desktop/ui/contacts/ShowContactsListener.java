package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowContactsListener implements ActionListener {
    private ContactsPanel panel;

    ShowContactsListener( ContactsPanel panel ) {
        this.panel = panel;
    }

    /**
     * Swaps the centre view to linked contacts; validate and repaint make Swing show the new
     * child.
     */
    public final void actionPerformed( ActionEvent event ) {
        ContactsPanel owner;
        (owner = panel).centerPanel.remove(owner.currentView);
        owner.currentView = owner.linkedContacts;
        owner.centerPanel.add(owner.currentView, "Center");
        owner.validate();
        owner.repaint();
    }
}
