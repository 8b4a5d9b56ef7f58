/*
 * Handles the reset button. It validates the ResetPanel inputs, sends the recovery update to the
 * service, and if a login with the new details succeeds, opens the main window and hides the reset
 * window. The first check that fails focuses its field, writes a message and stops, and the wait
 * cursor is restored on every path.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.EldanexService;
import com.jallevel.common.ui.EmailVerifier;
import com.jallevel.common.ui.LengthPatternVerifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetButtonActionListener implements ActionListener {
	private ResetPanel panel;

	ResetButtonActionListener(final ResetPanel aPanel) {
		this.panel = aPanel;
	}

	public final void actionPerformed(final ActionEvent evt) {
		try {
			this.panel.controller.showWaitCursor();

			if (!new EmailVerifier().verify(this.panel.emailField)) {
				this.panel.emailField.grabFocus();
				this.panel.messageArea.setText("Email address is invalid");
				return;
			}
			// When Reset via email is ticked, the password, question and answer checks are
			// skipped, and only the email has to pass.
			if (!this.panel.resetViaEmailBox.isSelected()) {
				if (!new LengthPatternVerifier(4, 16, null).verify(this.panel.passwordField)) {
					this.panel.passwordField.grabFocus();
					this.panel.messageArea.setText("Password must be between 1 & 32 characters");
					return;
				}
				if (!new LengthPatternVerifier(5, 100, null).matchesRule(this.panel.reminderBox
						.getSelectedItem().toString())) {
					this.panel.reminderBox.grabFocus();
					this.panel.messageArea
							.setText("Password reminder question must be between 5 & 100 characters");
					return;
				}
				if (!new LengthPatternVerifier(2, 32, null).verify(this.panel.answerField)) {
					this.panel.answerField.grabFocus();
					this.panel.messageArea.setText("Answer must be between 2 & 32 characters");
					return;
				}
			}
			// Failures from updateRecovery or login are shown in the message area; the outer catch
			// covers only the rest.
			try {
				EldanexService.getInstance().updateRecovery(this.panel.emailField
						.getText(), this.panel.passwordField.getText(), this.panel.reminderBox
						.getSelectedItem().toString(), this.panel.answerField.getText(),
						this.panel.resetViaEmailBox.isSelected());
				// The login uses the email and the password field text. If it returns false,
				// nothing more happens and the panel stays open.
				if (EldanexService.getInstance().login(this.panel.emailField.getText(), this.panel.passwordField.getText())) {
					this.panel.controller.buildMainWindow(this.panel.emailField.getText(),
							this.panel.passwordField.getText());
					this.panel.window.setVisible(false);
					EldanexService.getInstance().setPreference("REMEMBER", Boolean.toString(true));
				}
			} catch (Exception e) {
				this.panel.messageArea.setText(e.getMessage());
			}
		} catch (Exception e) {
			// other failures are ignored
		} finally {
			this.panel.controller.hideWaitCursor();
		}
	}
}
