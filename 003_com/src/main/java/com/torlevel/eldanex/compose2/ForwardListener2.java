/*
 * Opens a new compose tab that forwards the shown message's files, between the callback's refresh
 * and reset calls; the finally block runs reset even when building the tab throws, and such
 * failures are otherwise ignored.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.UUID;

final class ForwardListener2 implements ActionListener {
	private com.torlevel.eldanex.compose2.SentMessagePanel panel;

	ForwardListener2(com.torlevel.eldanex.compose2.SentMessagePanel panel) {
		super();
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		try {
			panel.callback.refresh();
			// Draft fields are a fresh random id, the current user, "Fw:" plus the old subject
			// with no space, an empty body, type 1 and the current time twice.
			com.torlevel.eldanex.model.FileSelection msg = new com.torlevel.eldanex.model.FileSelection(
					UUID.randomUUID().toString(),
					com.torlevel.eldanex.core.SessionManager.getInstance().getUserId(),
					"Fw:" + panel.message.getSubject(), "", (byte) 1, new Date().getTime(),
					new Date().getTime());

			msg.setItems(panel.message.getItems());
			msg.setFileCount(panel.message.getFileCount());
			panel.callback.addTab(msg.getSubject(),
					new javax.swing.ImageIcon(
							panel.getClass().getResource("/icons/eldanex/forward20.png")),
					new MessageComposePanel2(panel.callback, msg), true, true);
		} catch (Exception e) {
		} finally {
			panel.callback.reset();
		}
	}
}
