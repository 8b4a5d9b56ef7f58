package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Callback wrapper for the logout button action.
 */
final class FrameActionSeven implements ActionListener {
    private MainPanel	frame;

    /**
     * Construct with frame reference.
     *
     * @param f
     *            owner frame
     */
    FrameActionSeven(MainPanel f) {
        frame = f;
    }

    /**
     * Forward to the frame's logout button handler.
     *
     * @param e
     *            action event
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The listener keeps no state of its own; each event goes unchanged to the frame's
        // logoutButtonActionPerformed handler.
        frame.logoutButtonActionPerformed(e);
    }
}
