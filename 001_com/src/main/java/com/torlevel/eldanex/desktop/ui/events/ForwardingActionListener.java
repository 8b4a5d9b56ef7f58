/*
 * Passes each action event, together with the ControlPanel it was built for, to
 * ControlPanel.handleAction, holding no other state.
 */
package com.torlevel.eldanex.desktop.ui.events;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardingActionListener implements ActionListener {

    private ControlPanel enclosingInstance;


    ForwardingActionListener(ControlPanel enclosingInstance) {
        this.enclosingInstance = enclosingInstance;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ControlPanel.handleAction(enclosingInstance, e);
    }
}
