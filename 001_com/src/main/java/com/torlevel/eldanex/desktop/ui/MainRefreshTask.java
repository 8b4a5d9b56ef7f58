package com.torlevel.eldanex.desktop.ui;

/**
 * Wraps MainFrame.refreshAll as a Runnable so it can be scheduled.
 */
final class MainRefreshTask implements Runnable {
	private MainFrame frame;

	MainRefreshTask(final MainFrame anInstance) {
		this.frame = anInstance;
	}

	public final void run() {
		this.frame.refreshAll();
	}
}
