package com.torlevel.eldanex.desktop.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Handles changes to state of terms checkbox
 */
final class TermsCheckListener implements ChangeListener {

    private CreateAccountPanel panel;

    /**
     * Constructor
     */
    TermsCheckListener(CreateAccountPanel panel) {
        this.panel = panel;
    }

    /**
     * Enables or disables create button depending on the state of the terms
     * checkbox
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        final CreateAccountPanel p = panel;

        if (panel.termsCheckBox.isSelected()) {
            p.createButton.setEnabled(true);
        } else {
            p.createButton.setEnabled(false);
        }
    }
}
