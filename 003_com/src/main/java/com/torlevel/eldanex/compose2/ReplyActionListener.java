/*
 * Passes each action event to MessageDetailPanel.replyButtonActionPerformed, which opens a reply
 * draft in a new compose tab.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReplyActionListener implements ActionListener {
	private MessageDetailPanel actions;

	ReplyActionListener(final MessageDetailPanel panel) {
		actions = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent evt) {
		actions.replyButtonActionPerformed(evt);
	}
}
