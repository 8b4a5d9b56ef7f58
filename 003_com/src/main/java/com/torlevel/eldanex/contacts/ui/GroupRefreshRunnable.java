package com.torlevel.eldanex.contacts.ui;

/**
 * Runs loadMembers on the event dispatch thread for refresh calls made from other threads.
 */
final class GroupRefreshRunnable implements Runnable {
	private GroupPanel panel;


	GroupRefreshRunnable(GroupPanel panel) {
		this.panel = panel;
	}


	/**
	 * Implements the runnable interface that loads group members.
	 */
	@Override
	public final void run() {
		this.panel.loadMembers();
	}
}
