/*
 * Validates the form in order and stops at the first failure, putting focus on the field and
 * showing a message. Email is checked first; unless email reset is chosen, the new password,
 * reminder question and answer follow. A valid form goes to resetPassword. A login with the new
 * password is then tried, and on success the main window is built, the reset window hidden and
 * REMEMBER stored as true.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.jallevel.common.ui.EmailVerifier;
import com.jallevel.common.ui.LengthPatternVerifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Checks the reset form and sends the request. Every exit path ends with
 * resetCallback.hideWaitCursor().
 */
final class ResetActionListener implements ActionListener {
	private PasswordResetPanel panel;

	ResetActionListener(PasswordResetPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent event) 
	{
		PasswordResetPanel resetPanel = panel;
		try
		{
			// The wait cursor goes on before any check, so every early return relies on the
			// finally block to restore it.
			resetPanel.resetCallback.showWaitCursor();
			EmailVerifier emailVerifier = new EmailVerifier();
			if(!emailVerifier.verify(resetPanel.emailField))
			{
				resetPanel.emailField.grabFocus();
				resetPanel.messageArea.setText("Email address is invalid");
				return;
			}
			if(!resetPanel.resetViaEmailBox.isSelected())
			{
				LengthPatternVerifier passwordVerifier = new LengthPatternVerifier(4, 16, null);
				if(!passwordVerifier.verify(resetPanel.newPasswordField))
				{
					resetPanel.newPasswordField.grabFocus();
					resetPanel.messageArea.setText("Password must be between 4 & 16 characters");
					return;
				}
				LengthPatternVerifier questionVerifier = new LengthPatternVerifier(5, 100, null);
				// The reminder is a combo box rather than a text field, so the text of its
				// selected item is checked with matchesRule.
				if(!questionVerifier.matchesRule(resetPanel.reminderBox.getSelectedItem().toString()))
				{
					resetPanel.reminderBox.grabFocus();
					resetPanel.messageArea.setText("Password reminder question must be between 5 & 100 characters");
					return;
				}
				LengthPatternVerifier answerVerifier = new LengthPatternVerifier(2, 32, null);
				if(!answerVerifier.verify(resetPanel.answerField))
				{
					resetPanel.answerField.grabFocus();
					resetPanel.messageArea.setText("Answer must be between 2 & 32 characters");
					return;
				}
			}
			try
			{
				// The new password, question and answer are sent even in email mode, where their
				// fields are disabled.
				EldanexClient.getInstance().resetPassword(resetPanel.emailField.getText(),
						resetPanel.newPasswordField.getText(), resetPanel.reminderBox.getSelectedItem().toString(),
								resetPanel.answerField.getText(), resetPanel.resetViaEmailBox.isSelected());
				if (EldanexClient.getInstance().login(resetPanel.emailField.getText(), resetPanel.newPasswordField.getText())) {
					resetPanel.resetCallback.buildMainWindow(resetPanel.emailField.getText(), resetPanel.newPasswordField.getText());
					resetPanel.window.setVisible(false);
					EldanexClient.getInstance().setPref("REMEMBER", Boolean.toString(true));
				}
			}
			catch (Exception e) 
			{ 
				// A failure in the request or the login shows the exception text in the form. A
				// login that returns false leaves the form open with no new message.
				resetPanel.messageArea.setText(e.getMessage()); 
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			resetPanel.resetCallback.hideWaitCursor();
		}
	}
}
