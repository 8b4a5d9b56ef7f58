/*
 * Queued by LinkTask through invokeLater, it asks the navigator's messages panel to add a new
 * link.
 */
package com.torlevel.eldanex.dashboard;

final class LinkRunnable implements Runnable {
	private LinkTask task;
	LinkRunnable(LinkTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.navigator.messagesPanel.addLink();
	}

}
