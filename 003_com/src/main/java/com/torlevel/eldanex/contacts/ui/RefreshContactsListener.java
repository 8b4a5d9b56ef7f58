/*
 * Starts a background contact sync on a refresh click unless the panel is busy or the post-sync
 * timer is still running; the button stays disabled and busy stays set until the worker finishes.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshContactsListener implements ActionListener {
	private ContactsPanel3 target;

	RefreshContactsListener(ContactsPanel3 target) {
		this.target=target;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		if (target.busy.get() || target.reloadTimer.isRunning())
			return;
		// busy
		target.busy.set(true);
		// disable button
		target.actionBar.refreshButton.setEnabled(false);
		// sync contacts
		ContactsSyncWorker worker=new ContactsSyncWorker(target);
		worker.execute();
	}
}
