/*
 * Fired once by ContactListPanel's one-shot refreshTimer after refreshDelay; enables the Refresh
 * button that RefreshListener disabled.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Re-enable contact refresh button
 */
final class EnableButtonListener implements ActionListener {
	private ContactListPanel contactsList;

	EnableButtonListener(ContactListPanel contactsList) {
		this.contactsList = contactsList;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		contactsList.refreshButton.setEnabled(true);
	}

}
