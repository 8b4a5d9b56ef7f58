/*
 * Removes a contact after confirmation. Only a Yes answer calls setContactOption with the peer id
 * and false.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.transfer.EldanexClient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Remove contact
 */

final class RemoveListener implements ActionListener {
	private ContactPanel contactPanel;

	RemoveListener(ContactPanel contactPanel) {
		this.contactPanel = contactPanel;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		int result = 0;
		// Closing the dialog yields CLOSED_OPTION, which is not YES_OPTION, so the contact stays.
		if (JOptionPane.YES_OPTION == (result = JOptionPane.showConfirmDialog(
				this.contactPanel.client.getFrame(), "You will no longer be able to exchange  messages with "
						+ contactPanel.name + ". Remove?", "Remove Contact",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE)))
			EldanexClient.getInstance().setContactOption(contactPanel.peerId, false);
		
	}

}
