/*
 * Runs a manual refresh. Clicks are ignored while refreshTimer runs. Otherwise it disables the
 * button, reconnects the session and starts a contact refresh between mainWindow.refresh and
 * reset. It then restarts the timer and reloads the list.
 */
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
		if (this.panel.refreshTimer.isRunning()) {
			return;
		}
		try {
			this.panel.refreshButton.setEnabled(false);
			this.panel.mainWindow.refresh();
			SessionManager.getInstance().reconnect();
			ContactManager.getInstance().startRefresh();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// This runs even when reconnect throws, so the button is always re-enabled after
			// refreshDelay, 300000 ms.
			this.panel.refreshTimer.setInitialDelay(this.panel.refreshDelay);
			this.panel.refreshTimer.start();
			this.panel.mainWindow.reset();
		}
		this.panel.reloadContacts();
	}

}
