/*
 * Runs when ContactsPanel's one-shot refreshTimer fires and re-enables the Refresh button that
 * RefreshButtonListener disabled.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshEnableListener implements ActionListener {
	private ContactsPanel panel;


	RefreshEnableListener(ContactsPanel panel) {
		this.panel = panel;
	}


	@Override
	public final void actionPerformed(ActionEvent e) {
		this.panel.refreshButton.setEnabled(true);
	}

}
