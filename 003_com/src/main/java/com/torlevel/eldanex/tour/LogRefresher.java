package com.torlevel.eldanex.tour;

/**
 * This runnable implementation just refreshes the log area, useful when setting
 * log text from outside the AWT thread.
 */
final class LogRefresher implements Runnable {

	private TourViewPanel panel;

	LogRefresher(TourViewPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		// Runs on the event dispatch thread after TourViewPanel.log queues it.
		panel.refreshLog();
	}

}
