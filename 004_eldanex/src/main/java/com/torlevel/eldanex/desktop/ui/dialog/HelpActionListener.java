package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the Help action event on to the owner's onHelp. The owner must be non-null, or it throws.
 */
final class HelpActionListener implements ActionListener {
    private MessagePanel2 owner;
    
    /**
     * <p>
     * Represents a constructor for the help action listener
     * </p>
     * 
     * @param owner
     *            reference to a message panel 2 (parent)
     */
    HelpActionListener(final MessagePanel2 owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        owner.onHelp(ae);
    }
}
