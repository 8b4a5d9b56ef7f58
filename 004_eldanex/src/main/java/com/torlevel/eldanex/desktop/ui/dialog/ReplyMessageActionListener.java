package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the Reply button event on to the owner's onReply. The owner must be non-null, or it
 * throws.
 */
final class ReplyMessageActionListener implements ActionListener {
    private MessagePanel2 owner;
    
    /**
     * <p>
     * Represents a constructor for the Reply button action listener
     * </p>
     * 
     * @param owner
     *            reference to the message panel 2 (parent)
     */
    ReplyMessageActionListener(final MessagePanel2 owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        owner.onReply(ae);
    }
}
