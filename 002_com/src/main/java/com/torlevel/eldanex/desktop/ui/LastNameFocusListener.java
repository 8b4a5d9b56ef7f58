package com.torlevel.eldanex.desktop.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;

/**
 * Focus listener for the last name field; losing focus takes no action
 */
final class LastNameFocusListener extends FocusAdapter {

    /**
     * Holds the panel, but focusLost does nothing. Names are only checked when CREATE is pressed.
     * The create-account panels of both versions (CreateAccountPanel, RegistrationPanel) use it.
     */
    private JPanel panel;

    LastNameFocusListener(JPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent e) {        
    }
}
