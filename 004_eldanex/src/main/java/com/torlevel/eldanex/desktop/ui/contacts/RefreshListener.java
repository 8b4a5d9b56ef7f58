/*
 * Handles Refresh for either a ContactsPanel (ClientManager) or a ContactListPanel
 * (EldanexClient); each constructor sets exactly one of the two fields. Clicks are ignored while
 * the owner's timer runs. Otherwise it shows the wait cursor and reconnects, then disables the
 * button and starts the timer so the button is enabled again after refreshDelay.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.transfer.EldanexClient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the refresh button
 */
final class RefreshListener implements ActionListener {
	private ContactListPanel contactsList;
	private ContactsPanel panel;

	RefreshListener(ContactListPanel contactsList) {
		this.contactsList = contactsList;
	}
	RefreshListener(ContactsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ContactsPanel owner;
		// The contacts tab of the ClientManager screens: the same cooldown, on that service.
		if ((owner = this.panel) != null) {
			// A running timer marks the cooldown: with the default 300000 ms, a second click
			// within five minutes does nothing.
			if (!owner.refreshTimer.isRunning()) {
				try {
					owner.app.showWaitCursor();
					ClientManager.getInstance().connect();
					ClientManager.getInstance().startPolling();
				} catch (Exception e2) {
					e2.printStackTrace();
					// The finally block still runs after this return, so even a failed connect
					// disables the button and starts the cooldown.
					return;
				} finally {
					owner.refreshButton.setEnabled(false);
					owner.refreshTimer.setInitialDelay(owner.refreshDelay);
					owner.refreshTimer.start();
					owner.app.hideWaitCursor();
				}
			}
			return;
		}
		if (!contactsList.refreshTimer.isRunning()) {
			try {
				contactsList.client.showWaitCursor();
				EldanexClient.getInstance().reconnect();
				EldanexClient.getInstance().startHeartbeat();
			} catch (Exception e2) {
				e2.printStackTrace();
			} finally {
		
				// enable button after delay
				contactsList.refreshButton.setEnabled(false);
				// The initial delay must be set here because the timer was created with 0, and a
				// non-repeating timer fires only after its initial delay.
				contactsList.refreshTimer.setInitialDelay(contactsList.refreshDelay);
				contactsList.refreshTimer.start();
				contactsList.client.hideWaitCursor();
			}

		}

	}

}
