/*
 * Action listener that keeps the reset form in step with the 'Reset via email' check box. It reads
 * the box on each action: when checked, the reminder box, new password field and answer field are
 * disabled, and when cleared, all three are enabled again.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EmailOptionListener implements ActionListener {
	private PasswordResetPanel panel;

	EmailOptionListener(PasswordResetPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent event) 
	{
		PasswordResetPanel resetPanel = panel;
		// Resetting via email needs neither a new password nor a reminder answer
		if(resetPanel .resetViaEmailBox.isSelected())
		{
			resetPanel.reminderBox.setEnabled(false);
			resetPanel.newPasswordField.setEnabled(false);
			resetPanel.answerField.setEnabled(false);
		}
		else
		{
			resetPanel.reminderBox.setEnabled(true);
			resetPanel.newPasswordField.setEnabled(true);
			resetPanel.answerField.setEnabled(true);
		}
	}
}
