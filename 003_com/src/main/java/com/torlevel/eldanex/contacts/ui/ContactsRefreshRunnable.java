package com.torlevel.eldanex.contacts.ui;

/**
 * Runs reloadContacts on the event dispatch thread when refresh is called from another thread.
 */
final class ContactsRefreshRunnable implements Runnable {
	private ContactsPanel panel;


	ContactsRefreshRunnable(ContactsPanel panel) {
		this.panel = panel;
	}


	/**
	 * Implements the runnable interface for the reload contacts method.
	 */
	@Override
	public final void run() {
		this.panel.reloadContacts();
	}
}
