/*
 * Passes each action event to MessageDetailPanel.copyLinkButtonActionPerformed, which puts the
 * message's receive link on the system clipboard.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyLinkActionListener implements ActionListener {
	private MessageDetailPanel actions;

	CopyLinkActionListener(final MessageDetailPanel panel) {
		actions = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent evt) {
		actions.copyLinkButtonActionPerformed(evt);
	}

}
