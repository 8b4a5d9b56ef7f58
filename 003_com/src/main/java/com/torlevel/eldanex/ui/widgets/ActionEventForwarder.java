/*
 * Bridges the ActionListener interface to a static handler on CreateAccountPanel. It hands over
 * the panel captured at construction, so that handler knows which panel's event it is processing.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Every action event, whatever its source, ends up in CreateAccountPanel.createButtonActionPerformed.
 */
@SuppressWarnings("unused")
final class ActionEventForwarder implements ActionListener {

    private  CreateAccountPanel owner;

    ActionEventForwarder(CreateAccountPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
            CreateAccountPanel.createButtonActionPerformed(owner, event);
    }
}
