/*
 * Runs when OK is pressed in the contacts dialog: it hides the dialog and then rebuilds the To
 * field from the typed addresses and the composer's recipient maps. It keeps the recipient set as
 * it was before the dialog opened. Any error, such as an invalid typed address, is shown to the
 * user and the field is left unchanged.
 */
package com.torlevel.eldanex.desktop.ui.compose;

import com.torlevel.eldanex.desktop.ui.contacts.ContactsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

final class ContactPickListener implements ActionListener {

    private MessageComposer owner;
    private ContactsDialog contactDialog;
    private Collection selectedUsers;

    ContactPickListener(MessageComposer composer, ContactsDialog cp, Collection selectedUsers) {
        owner = composer;
        contactDialog = cp;
        this.selectedUsers = selectedUsers;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        contactDialog.setVisible(false);
        try {
            // Each map in the collection computed from the current and earlier recipient sets has
            // its USERID taken out of the typed addresses.
            Collection delta = com.torlevel.eldanex.transfer.HttpMessenger.difference(owner.recipients, this.selectedUsers);
            Collection recipients = owner.getRecipients();
            for (Iterator it = delta.iterator(); it.hasNext();) {
                Map device = (Map) it.next();
                recipients.remove(device.get("USERID"));
            }
            for (Iterator it = owner.recipients.iterator(); it.hasNext();) {
                Map device = (Map) it.next();
                recipients.add(device.get("USERID"));
            }
            Iterator iterator = recipients.iterator();
            StringBuilder sb = new StringBuilder();
            while (iterator.hasNext()) {
                sb.append((String) iterator.next());
                if (iterator.hasNext()) {
                    sb.append(", ");
                }
            }
            owner.toField.setText(sb.toString());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(owner.window.getFrame(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
