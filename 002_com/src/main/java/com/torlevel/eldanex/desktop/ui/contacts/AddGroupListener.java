package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.core.ClientManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class AddGroupListener implements ActionListener {
    private ContactsPanel panel;

    AddGroupListener( ContactsPanel panel ) {
        this.panel = panel;
    }

    /**
     * Cancel yields null and an empty name is ignored; otherwise the group is created and the
     * group list reloaded.
     */
    public final void actionPerformed( ActionEvent event ) {
        String groupName;
        ContactsPanel owner;
        if((groupName = JOptionPane.showInputDialog((owner = this.panel), "", "Enter Group name", JOptionPane.PLAIN_MESSAGE)) != null && !groupName.isEmpty()) {
            ClientManager.getInstance().createGroup( groupName );
            owner.reloadGroupContacts();
            owner.groupsButton.setSelected( true );
        }
    }
}
