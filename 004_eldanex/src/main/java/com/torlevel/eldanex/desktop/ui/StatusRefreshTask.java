/*
 * Swing task that refreshes the main window's in bin when run.
 */
package com.torlevel.eldanex.desktop.ui;

final class StatusRefreshTask implements Runnable {

	private MainWindow panel;

	StatusRefreshTask(final MainWindow owner) {
		panel = owner;

	}

	@Override
	public final void run() {
		panel.refreshInBin();

	}

}
