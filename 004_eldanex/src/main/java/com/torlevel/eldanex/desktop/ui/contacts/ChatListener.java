/*
 * Chat button handler: calls the host's updateTitle with the contact's peer id and an empty
 * string.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChatListener implements ActionListener {
	private ContactPanel contactPanel;

	ChatListener(ContactPanel contactPanel) {
		this.contactPanel = contactPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.contactPanel.client.updateTitle(contactPanel.peerId, "");
		
	
	}

}
