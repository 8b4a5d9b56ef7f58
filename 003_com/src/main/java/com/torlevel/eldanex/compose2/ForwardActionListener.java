/*
 * Passes each action event to MessageDetailPanel.forwardButtonActionPerformed, which opens a
 * compose tab that forwards the message with its files.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardActionListener implements ActionListener {
	private MessageDetailPanel actions;

	ForwardActionListener(final MessageDetailPanel panel) {
		actions = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent evt) {
		actions.forwardButtonActionPerformed(evt);
	}

}
