package com.torlevel.eldanex.core;

/**
 * Sends this device's status to all contact devices, off the caller's thread.
 */
final class RefreshThread extends Thread {
	private ContactManager manager;

	RefreshThread(ContactManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void run() {
		try {
			manager.refreshAll();
		}
		catch (Throwable ex) {
		}
	}
}
