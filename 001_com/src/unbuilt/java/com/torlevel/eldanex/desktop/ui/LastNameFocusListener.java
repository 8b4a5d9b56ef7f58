/*
 * Attached to the last-name field; focusLost does nothing, so losing focus triggers no check of
 * the name.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class LastNameFocusListener extends FocusAdapter {
    private RegistrationPanel panel;

    LastNameFocusListener(RegistrationPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void focusLost(FocusEvent event) {
    }
}
