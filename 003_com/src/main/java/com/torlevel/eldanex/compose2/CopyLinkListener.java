/*
 * Puts the receive link for the panel's message space on the system clipboard when the button is
 * pressed, in the same way as the embed listener.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyLinkListener implements ActionListener {
	private com.torlevel.eldanex.compose2.SentMessagePanel panel;

	CopyLinkListener(com.torlevel.eldanex.compose2.SentMessagePanel panel) {
		super();
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		String link;
		try {
			link = com.eldanex.email.AccountManager.getReceiveLink(panel.message.getSpaceId());
			java.awt.datatransfer.Clipboard systemClipboard = java.awt.Toolkit.getDefaultToolkit()
					.getSystemClipboard();
			java.awt.datatransfer.StringSelection s = new java.awt.datatransfer.StringSelection(link);
			systemClipboard.setContents(s, null);
		} catch (Exception e1) {
			// On any failure the method returns quietly and the clipboard keeps its old contents.
			return;
		}
	}
}
