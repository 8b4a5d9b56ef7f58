/*
 * Relays each change event of the agree checkbox to RegistrationPanel, which sets CREATE's enabled
 * state from the box's selection.
 */
package com.torlevel.eldanex.desktop.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class AgreeCheckListener implements ChangeListener {
    private RegistrationPanel panel;

    AgreeCheckListener(RegistrationPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        this.panel.agreeCheckBoxStateChanged(event);
    }
}
