/*
 * Swing task that refreshes the main window's out bin.
 */
package com.torlevel.eldanex.desktop.ui;

final class ListRefreshTask implements Runnable {

	private MainWindow panel;

	ListRefreshTask(final MainWindow owner) {
		panel = owner;

	}

	@Override
	public final void run() {
		panel.refreshOutBin();

	}

}
