/*
 * Queued by ConversationTask through invokeLater, it asks the navigator's conversations panel to
 * add a new tab.
 */
package com.torlevel.eldanex.dashboard;

final class ConversationRunnable implements Runnable {
	private ConversationTask task;
	ConversationRunnable(ConversationTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.navigator.conversationsPanel.addNewConversationTab();
	}

}
