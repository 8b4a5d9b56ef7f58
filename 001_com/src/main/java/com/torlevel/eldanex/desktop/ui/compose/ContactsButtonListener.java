package com.torlevel.eldanex.desktop.ui.compose;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The To button: opens the contact picker.
 */
final class ContactsButtonListener implements ActionListener {
    private MessageComposer owner;

    ContactsButtonListener(MessageComposer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.toButtonActionPerformed(evt);
    }
}
