package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes Copy Embed Code clicks to MessageDetailPanel.copyEmbedButtonActionPerformed.
 */
final class CopyEmbedCodeActionListener implements ActionListener {
	private MessageDetailPanel actions;

	CopyEmbedCodeActionListener(final MessageDetailPanel panel) {
		actions = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent evt) {
		actions.copyEmbedButtonActionPerformed(evt);
	}

}
