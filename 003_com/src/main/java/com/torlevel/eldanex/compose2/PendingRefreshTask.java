/*
 * Runnable that reloads a PendingMessagesPanel's entries on the thread that runs it.
 */
package com.torlevel.eldanex.compose2;

final class PendingRefreshTask implements Runnable {
	private PendingMessagesPanel panel;

	PendingRefreshTask(final PendingMessagesPanel panel) {
		this.panel = panel;
	}

	public final void run() {
		panel.loadEntries();
	}
}
