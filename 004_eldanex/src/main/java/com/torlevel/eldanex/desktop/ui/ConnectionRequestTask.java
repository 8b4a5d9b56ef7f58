/*
 * Asks the user in a yes/no dialog whether to accept an incoming contact request, using the
 * client's description of it; on yes it accepts the request's USERID and reloads the pending
 * contacts.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.EldanexClient;

import java.util.Map;

import javax.swing.JOptionPane;

final class ConnectionRequestTask implements Runnable {
	private Map request;
	private MainWindow owner;

	ConnectionRequestTask(final MainWindow window,
			final Map contactRequestDetails) {
		owner = window;
		request = contactRequestDetails;

	}

	@Override
	public final void run() {
		int choice = JOptionPane.showConfirmDialog(owner.frame, EldanexClient
				.getInstance().describeConnectionRequest(request),
				"Connection Request", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);

		// Choosing No or closing the dialog leaves the request untouched.
		if (choice == JOptionPane.YES_OPTION) {
			EldanexClient.getInstance().setContactOption(
					(String) request.get("USERID"), true);
			EldanexClient.getInstance().loadPendingContacts();
		}

	}

}
