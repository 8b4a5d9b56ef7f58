package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the Close action event on to the owner's onClose. The owner must be non-null, or it
 * throws.
 */
final class CloseActionListener implements ActionListener {
    private MessagePanel2 owner;
    
    /**
     * <p>
     * Represents a constructor for close action listener
     * </p>
     * 
     * @param owner
     *            reference to the message panel 2 (parent)
     */
    CloseActionListener(final MessagePanel2 owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        owner.onClose(ae);
    }
}
