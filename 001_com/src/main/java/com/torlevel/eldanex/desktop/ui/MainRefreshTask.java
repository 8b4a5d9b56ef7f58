package com.torlevel.eldanex.desktop.ui;

/**
 * Wraps MainPanel.updateUsage as a Runnable so it can be scheduled.
 */
final class MainRefreshTask implements Runnable {
	private MainPanel frame;

	MainRefreshTask(final MainPanel anInstance) {
		this.frame = anInstance;
	}

	public final void run() {
		this.frame.updateUsage();
	}
}
