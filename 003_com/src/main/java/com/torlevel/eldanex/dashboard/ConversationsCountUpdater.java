/*
 * Posted to the event thread by DashboardPanel.updateConversations, it writes a precomputed count
 * into the button registered under CONV_MANAGE.
 */
package com.torlevel.eldanex.dashboard;

import com.torlevel.eldanex.model.ButtonFactory;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;

final class ConversationsCountUpdater implements Runnable {

	/**
	 * Only the counter is kept, and its value is read when run executes.
	 */
	ConversationsCountUpdater(DashboardPanel p, AtomicInteger ai, long st) {
		this.count = ai;
	}

	@Override
	public final void run() {
		try {

			// conversations
			JButton button = ButtonFactory.getButton(NavigationTarget.CONV_MANAGE.name());

			// A count of 3 gives "Conversations<br>3 today", centred by wrapHtmlCentered.
			button.setText(ButtonFactory.wrapHtmlCentered(new StringBuilder("Conversations<br>").append(count.get()).append(" today").toString()));
		} catch (Exception exc) {
		}
	}

	/*
	 * ATTRIBUTES
	 */
	private AtomicInteger count;

}
