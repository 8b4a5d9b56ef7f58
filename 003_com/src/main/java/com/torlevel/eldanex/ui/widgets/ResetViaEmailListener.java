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
        PasswordResetPanel myOwner = owner;
        PasswordResetPanel basePanel = owner;
        // The state is read after the toggle, so it gives the new selection.
        if (basePanel.resetViaEmailBox.isSelected()) {
            myOwner.reminderBox.setEnabled(false);
            myOwner.newPasswordField.setEnabled(false);
            myOwner.answerField.setEnabled(false);
        } else {
            myOwner.reminderBox.setEnabled(true);
            myOwner.newPasswordField.setEnabled(true);
            myOwner.answerField.setEnabled(true);
        }
    }


}
