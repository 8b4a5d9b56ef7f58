package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.SessionManager;

import java.util.List;

import javax.swing.SwingWorker;

/**
 * Reconnects the session and restarts the contact refresh off the event thread; failures are
 * printed.
 */
final class ContactsSyncWorker extends SwingWorker {
	private ContactsPanel3 target;

	ContactsSyncWorker(ContactsPanel3 target) {
		this.target=target;
	}

	private Boolean syncContacts() {
		try {
			// reconnect
			SessionManager.getInstance().reconnect();
			// refresh
			ContactManager.getInstance().startRefresh();
			// This chunk is published only for form; process ignores it.
			publish("");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	@Override
	protected final void process(List chunks) {
		// do nothing
	}

	@Override
	protected final void done() {
		// The button is enabled at once, but RefreshContactsListener ignores clicks while the
		// timer runs, so the next sync can start only after reloadDelayMs.
		target.busy.set(false);
		// enable refresh button and start the delayed re-enable timer
		target.actionBar.refreshButton.setEnabled(true);
		target.reloadTimer.setInitialDelay(target.reloadDelayMs);
		target.reloadTimer.start();
	}

	@Override
	protected final Object doInBackground() {
		return syncContacts();
	}

}
