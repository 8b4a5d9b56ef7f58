package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the View File button event on to the owner's onViewFile. The owner must be non-null, or a click
 * throws.
 */
final class ViewFileActionListener implements ActionListener {
    private MessagePanel2 owner;
    
    /**
     * <p>
     * Represents a constructor for the View File button action listener
     * </p>
     * 
     * @param owner
     *            reference to the message panel 2 (parent)
     */
    ViewFileActionListener(final MessagePanel2 owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        owner.onViewFile(ae);
    }
}
