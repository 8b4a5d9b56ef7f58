package com.torlevel.eldanex.desktop.ui.compose;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Remove Selected button: removes the checked files.
 */
final class RemoveSelectedButtonListener implements ActionListener {
    private MessageComposer owner;

    RemoveSelectedButtonListener(MessageComposer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.removeSelectedButtonActionPerformed(evt);
    }
}
