/*
 * Keeps the reminder inputs in step with the Reset via email checkbox. When it is ticked, the
 * question, new password and answer are disabled, and when it is cleared all three are enabled
 * again. The email field stays editable either way.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetCheckListener implements ActionListener {
	private ResetPanel panel;

	ResetCheckListener(final ResetPanel aPanel) {
		this.panel = aPanel;
	}

	public final void actionPerformed(final ActionEvent evt) {
		if (this.panel.resetViaEmailBox.isSelected()) {
			this.panel.reminderBox.setEnabled(false);
			this.panel.passwordField.setEnabled(false);
			this.panel.answerField.setEnabled(false);
			return;
		}
		this.panel.reminderBox.setEnabled(true);
		this.panel.passwordField.setEnabled(true);
		this.panel.answerField.setEnabled(true);
	}
}
