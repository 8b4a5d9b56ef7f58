package com.torlevel.eldanex.dashboard;

import javax.swing.SwingUtilities;

// Waits a moment after the tab opens, then adds a new conversation on the event thread.
final class ConversationTask extends Thread {

	final MainNavigator navigator;

	ConversationTask(MainNavigator navigator) {
		super();
		this.navigator = navigator;
	}

	/**
	 * The refresh is paired with reset in finally. The reset runs even if the sleep is
	 * interrupted.
	 */
	@Override
	public final void run() {
		try {
			this.navigator.context.refresh();
			sleep(1000);
			SwingUtilities.invokeLater(new ConversationRunnable(this));
		} catch (Exception e) {
		} finally {
			navigator.context.reset();
		}
	}

}
