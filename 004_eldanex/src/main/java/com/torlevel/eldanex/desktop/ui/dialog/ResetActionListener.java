package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the Reset action event on to the owner's onReset. The owner must be non-null, or a click
 * throws.
 */
final class ResetActionListener implements ActionListener {
    private MessagePanel2 owner;
    
    /**
     * <p>
     * Represents a constructor for the reset action listener
     * </p>
     * 
     * @param owner
     *            reference to the message panel 2 (parent)
     */
    ResetActionListener(final MessagePanel2 owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        owner.onReset(ae);
    }
}
