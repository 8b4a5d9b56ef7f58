package com.torlevel.eldanex.desktop.ui.compose;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Add button: opens the file chooser.
 */
final class AddButtonListener implements ActionListener {
    private MessageComposer owner;

    AddButtonListener(MessageComposer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.addButtonActionPerformed(evt);
    }
}
