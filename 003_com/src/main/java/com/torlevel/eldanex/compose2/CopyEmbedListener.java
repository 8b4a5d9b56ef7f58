/*
 * Puts the web pickup embed code for the panel's message space on the system clipboard when the
 * button is pressed.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyEmbedListener implements ActionListener {
	private com.torlevel.eldanex.compose2.SentMessagePanel panel;

	CopyEmbedListener(com.torlevel.eldanex.compose2.SentMessagePanel panel) {
		super();
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		try {
			String link = com.eldanex.email.AccountManager.buildWebPickupEmbed(panel.message.getSpaceId());
			java.awt.datatransfer.Clipboard systemClipboard = java.awt.Toolkit.getDefaultToolkit()
					.getSystemClipboard();
			java.awt.datatransfer.StringSelection s = new java.awt.datatransfer.StringSelection(link);
			// A null owner means no callback when another program replaces the clipboard; any
			// exception above leaves the clipboard unchanged and shows nothing.
			systemClipboard.setContents(s, null);
		} catch (Exception e) {
		}
	}
}
