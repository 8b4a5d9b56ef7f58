/*
 * Sends a reminder for the shown message's space and reports the outcome in a dialog owned by the
 * panel.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.SessionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ResendListener implements ActionListener {
	private com.torlevel.eldanex.compose2.SentMessagePanel panel;

	ResendListener(com.torlevel.eldanex.compose2.SentMessagePanel panel) {
		super();
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		try {
			panel.callback.refresh();
			SessionManager.getInstance().sendReminder(panel.message.getSpaceId());
			JOptionPane.showMessageDialog(panel, "Reminder sent.");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(panel, e.getMessage());
		} finally {
			// The button is disabled whether or not sending worked, so each panel allows one
			// attempt; reset follows refresh in every path.
			panel.resendButton.setEnabled(false);
			panel.callback.reset();
		}
	}
}
