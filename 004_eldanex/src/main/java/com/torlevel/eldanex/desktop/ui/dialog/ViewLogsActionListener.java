package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the View Logs button event on to the owner's onViewLogs. The owner must be non-null, or a click
 * throws.
 */
final class ViewLogsActionListener implements ActionListener {
    private MessagePanel2 owner;
    
    /**
     * <p>
     * Represents a constructor for the View Logs button action listener
     * </p>
     * 
     * @param owner
     *            reference to the message panel 2 (parent)
     */
    ViewLogsActionListener(final MessagePanel2 owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        owner.onViewLogs(ae);
    }
}
