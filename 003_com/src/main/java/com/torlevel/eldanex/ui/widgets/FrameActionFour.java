package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Callback wrapper for the plans item action.
 */
final class FrameActionFour implements ActionListener {
    private MainPanel	frame;

    /**
     * Construct with frame reference.
     *
     * @param f
     *            owner frame
     */
    FrameActionFour(MainPanel f) {
        frame = f;
    }

    /**
     * Forward to the frame's plans item handler.
     *
     * @param e
     *            action event
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The listener keeps no state of its own; each event goes unchanged to the frame's
        // plansItemActionPerformed handler.
        frame.plansItemActionPerformed(e);
    }
}
