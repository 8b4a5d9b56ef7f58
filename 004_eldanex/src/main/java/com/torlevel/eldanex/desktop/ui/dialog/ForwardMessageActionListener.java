package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the Forward button event on to the owner's onForward. The owner must be non-null, or it throws.
 */
final class ForwardMessageActionListener implements ActionListener {
    private MessagePanel2 owner;
    
    /**
     * <p>
     * Represents a constructor for the Forward button action listener
     * </p>
     * 
     * @param owner
     *            reference to a message panel 2 (parent)
     */
    ForwardMessageActionListener(final MessagePanel2 owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        owner.onForward(ae);
    }
}
