package com.torlevel.eldanex.desktop.ui.compose;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Remove All button: removes every file.
 */
final class RemoveAllButtonListener implements ActionListener {
    private MessageComposer owner;

    RemoveAllButtonListener(MessageComposer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.removeAllButtonActionPerformed(evt);
    }
}
