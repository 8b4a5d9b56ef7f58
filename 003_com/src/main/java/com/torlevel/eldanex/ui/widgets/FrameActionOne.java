package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Callback wrapper for the tours menu action.
 */
final class FrameActionOne implements ActionListener {
    private MainPanel	frame;

    /**
     * Construct with frame reference.
     *
     * @param f
     *            owner frame
     */
    FrameActionOne(MainPanel f) {
        frame = f;
    }

    /**
     * Forward to the frame's tours menu handler.
     *
     * @param e
     *            action event
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The listener keeps no state of its own; each event goes unchanged to the frame's
        // toursMenuActionPerformed handler.
        frame.toursMenuActionPerformed(e);
    }
}
