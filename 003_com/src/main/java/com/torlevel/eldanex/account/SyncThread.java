package com.torlevel.eldanex.account;

import com.eldanex.email.AccountManager;

/**
 * The Class SyncThread.
 */
final class SyncThread extends Thread {

	/** The panel. */
	private AccountPanel panel;

	/**
	 * Instantiates a new sync thread.
	 *
	 * @param panel the panel
	 */
	SyncThread(AccountPanel panel) {
		super();
		this.panel = panel;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		// Launch connections and check for messages.
		panel.host.setBusy(true);
		// Checks all accounts off the event thread; the finally clears the busy state even when
		// the check fails.
		try {
			AccountManager.getInstance().checkAccounts(true);
		} catch (Exception e) {
		} finally {
			panel.host.setBusy(false);
		}
	}
}
