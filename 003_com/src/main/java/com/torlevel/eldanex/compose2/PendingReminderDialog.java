/*
 * Runnable that shows a warning dialog over the pending messages panel. It says that some
 * recipients have not downloaded files after more than 24 hours and may need to be told another
 * way.
 */
package com.torlevel.eldanex.compose2;

import javax.swing.JOptionPane;

final class PendingReminderDialog implements Runnable {
	private PendingMessagesPanel owner;

	PendingReminderDialog(final PendingMessagesPanel owner) {
		this.owner = owner;
	}

	public final void run() {
		JOptionPane.showMessageDialog(this.owner, "<html>" + "It has "
				+ "been more than 24 hours and some recipients have "
				+ "not " + "downloaded files." + "<br>" + "Either your "
				+ "Filora was off or they did not get the email "
				+ "notification." + "<br>"
				+ "You may need to notify them by alternate means." + "<br>"
				+ "Check OUT Bin for pending messages.</html>",
				"Pending Messages", JOptionPane.WARNING_MESSAGE);
	}
}
