/*
 * Reads the check box state on every action and sets the three reminder-path fields to match, so
 * their enabled state follows the box after each toggle.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Disables the reminder fields while "Reset via email" is selected.
 */
final class ResetViaEmailListener implements ActionListener {
    private PasswordResetPanel owner;

    ResetViaEmailListener(PasswordResetPanel panel) {
        owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Only the enabled state changes: typed text stays in the fields, and submitReset still
        // reads it.
        if (owner.resetViaEmailBox.isSelected()) {
            owner.reminderBox.setEnabled(false);
            owner.newPasswordField.setEnabled(false);
            owner.answerField.setEnabled(false);
        } else {
            owner.reminderBox.setEnabled(true);
            owner.newPasswordField.setEnabled(true);
            owner.answerField.setEnabled(true);
        }
    }


}
