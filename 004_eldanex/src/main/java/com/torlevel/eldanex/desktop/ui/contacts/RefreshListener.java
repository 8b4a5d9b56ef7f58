package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.transfer.EldanexClient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the refresh button
 */
final class RefreshListener implements ActionListener {
	private ContactListPanel contactsList;

	RefreshListener(ContactListPanel contactsList) {
		this.contactsList = contactsList;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!contactsList.refreshTimer.isRunning()) {
			try {
				contactsList.client.showMainPanel();
				EldanexClient.getInstance().reconnect();
				EldanexClient.getInstance().startHeartbeat();
			} catch (Exception e2) {
			} finally {
		
				// enable button after delay
				contactsList.refreshButton.setEnabled(false);
				contactsList.refreshTimer.setInitialDelay(contactsList.refreshDelay);
				contactsList.refreshTimer.start();
				contactsList.client.hideMainPanel();
			}

		}

	}

}
