package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Callback wrapper for the help button action.
 */
final class FrameActionSix implements ActionListener {
    private MainPanel	frame;

    /**
     * Construct with frame reference.
     *
     * @param f
     *            owner frame
     */
    FrameActionSix(MainPanel f) {
        frame = f;
    }

    /**
     * Forward to the frame's help button handler.
     *
     * @param e
     *            action event
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The listener keeps no state of its own; each event goes unchanged to the frame's
        // helpButtonActionPerformed handler.
        frame.helpButtonActionPerformed(e);
    }
}
