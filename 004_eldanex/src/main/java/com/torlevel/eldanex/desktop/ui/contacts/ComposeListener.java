/*
 * Compose button handler; opens the same composer tab that a double click on the contact's info
 * area opens.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ComposeListener implements ActionListener {
	private ContactPanel contactPanel;

	ComposeListener(ContactPanel contactPanel) {
		this.contactPanel = contactPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		contactPanel.openComposer();
	}

}
