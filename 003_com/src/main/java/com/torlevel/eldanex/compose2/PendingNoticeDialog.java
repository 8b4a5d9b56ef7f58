/*
 * Shows the pending-downloads warning over the SearchBar. SearchWorker and SearchResultHandler
 * queue it with invokeLater, guarded by pendingNotified, when a type-1 item is not stored.
 */
package com.torlevel.eldanex.compose2;

import javax.swing.JOptionPane;

final class PendingNoticeDialog implements Runnable {
	private SearchBar searchBar;

	@Override
	public final void run() {
		JOptionPane
				.showMessageDialog(
						searchBar,
						"<html>It has been more than 24 hours and some recipients have not downloaded files."
								+ "<br>Either your FileDrop was off or they did not get the email notification."
								+ "<br>You may need to notify them by alternate means."
								+ "<br>Check OUT Bin for pending messages.</html>",
						"Pending Messages", JOptionPane.WARNING_MESSAGE);
	}

	PendingNoticeDialog(final SearchBar panel) {
		super();
		searchBar = panel;
	}
}
