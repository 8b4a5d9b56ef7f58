package com.torlevel.eldanex.dashboard;

import javax.swing.SwingUtilities;

// Waits a moment after the tab opens, then adds a new link on the event thread.
final class LinkTask extends Thread {

	final MainNavigator navigator;

	LinkTask(MainNavigator navigator) {
		super();
		this.navigator = navigator;
	}

	/**
	 * The refresh is paired with reset in finally. The reset still runs if the sleep is
	 * interrupted.
	 */
	@Override
	public final void run() {
		try {
			this.navigator.context.refresh();
			sleep(1000);
			SwingUtilities.invokeLater(new LinkRunnable(this));
		} catch (Exception e) {
		} finally {
			navigator.context.reset();
		}
	}

}
