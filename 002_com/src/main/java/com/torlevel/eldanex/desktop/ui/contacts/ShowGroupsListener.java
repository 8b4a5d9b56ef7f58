package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowGroupsListener implements ActionListener {
    private ContactsPanel panel;

    ShowGroupsListener( ContactsPanel panel ) {
        this.panel = panel;
    }

    /**
     * Swaps the centre view to the group list; validate and repaint make Swing show the new child.
     */
    public final void actionPerformed(ActionEvent event) {
        ContactsPanel owner;
        (owner = this.panel).centerPanel.remove(owner.currentView);
        owner.currentView = owner.groupContacts;
        owner.centerPanel.add(owner.currentView, "Center");
        owner.validate();
        owner.repaint();
    }
}
