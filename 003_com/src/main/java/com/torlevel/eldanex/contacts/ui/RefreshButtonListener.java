package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.SessionManager;

final class RefreshButtonListener implements ActionListener {
	private ContactsPanel panel;


	RefreshButtonListener(ContactsPanel panel) {
		this.panel = panel;
	}


	@Override
	public final void actionPerformed(ActionEvent arg0) {
		ContactsPanel panel1 = this.panel;
		ContactsPanel panel2 = this.panel;
		// Clicks during the cool-down are ignored.
		if (panel1.refreshTimer.isRunning()) {
			return;
		}
		try {
			panel2.refreshButton.setEnabled(false);
			panel2.mainWindow.refresh();
			SessionManager.getInstance().reconnect();
			ContactManager.getInstance().startRefresh();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The cool-down starts in finally, so even a failed reconnect locks the button for
			// refreshDelay. mainWindow.reset also always runs after mainWindow.refresh.
			panel2.refreshTimer.setInitialDelay(panel2.refreshDelay);
			panel2.refreshTimer.start();
			panel2.mainWindow.reset();
		}
		panel2.reloadContacts();
	}

}
