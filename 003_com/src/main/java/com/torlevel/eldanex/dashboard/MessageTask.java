package com.torlevel.eldanex.dashboard;

import javax.swing.SwingUtilities;

// Waits a moment after the tab opens, then adds a new message on the event thread.
final class MessageTask extends Thread {

	final MainNavigator navigator;

	MessageTask(MainNavigator navigator) {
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
			SwingUtilities.invokeLater(new MessageRunnable(this));
		} catch (Exception e) {
		} finally {
			navigator.context.reset();
		}
	}

}
