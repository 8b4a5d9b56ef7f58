package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the Cancel button event on to the owner's onCancel. The owner must be non-null, or a
 * click throws.
 */
final class CancelActionListener implements ActionListener {
    private MessagePanel2 owner;
    
    /**
     * <p>
     * Represents a constructor for cancel button action listener
     * </p>
     * 
     * @param owner
     *            reference to the message panel 2 (parent)
     */
    CancelActionListener(final MessagePanel2 owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        owner.onCancel(ae);
    }
}
