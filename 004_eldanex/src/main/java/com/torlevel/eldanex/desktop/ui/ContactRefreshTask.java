/*
 * Swing task that reloads the contacts panel of the window held by its listener.
 */
package com.torlevel.eldanex.desktop.ui;

final class ContactRefreshTask implements Runnable {

	private ContactStatusListener owner;

	ContactRefreshTask(final ContactStatusListener listener) {
		owner = listener;

	}

	@Override
	public final void run() {
		owner.panel.contactsPanel.refresh();
	}

}
