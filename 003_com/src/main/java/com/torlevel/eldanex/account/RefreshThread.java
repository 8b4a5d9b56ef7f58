package com.torlevel.eldanex.account;

import javax.swing.SwingUtilities;

import com.eldanex.email.AccountManager;

/**
 * The Class RefreshThread.
 */
final class RefreshThread extends Thread {

	/** The panel. */
	final AccountsPanel panel;
	
	/**
	 * Instantiates a new refresh thread.
	 *
	 * @param panel the panel
	 */
	RefreshThread(AccountsPanel panel) {
		super();
		this.panel = panel;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		// checkAccounts runs off the event thread; the finally hands the UI reset back to it even
		// when the check throws.
		try {
			AccountManager.getInstance().checkAccounts(true);
		} catch (Exception ex) {
		} finally {
			SwingUtilities.invokeLater(new EnableTask(this));
		}
	}
}
