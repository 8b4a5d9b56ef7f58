package com.torlevel.eldanex.dashboard;

import javax.swing.SwingUtilities;

// Waits a moment after the tab opens, then adds a new web drop on the event thread.
final class WebDropTask extends Thread {

	final MainNavigator navigator;

	WebDropTask(MainNavigator navigator) {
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
			SwingUtilities.invokeLater(new WebDropRunnable(this));
		} catch (Exception e) {
		} finally {
			navigator.context.reset();
		}
	}

}
