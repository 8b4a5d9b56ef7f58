/*
 * Opens a new, empty compose tab replying to the shown message, between the callback's refresh and
 * reset calls. Unlike forwarding, no items are copied, and a failure is printed and shown in an
 * error dialog before reset runs in the finally block.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.UUID;

final class ReplyListener2 implements ActionListener {
	private com.torlevel.eldanex.compose2.SentMessagePanel panel;

	ReplyListener2(com.torlevel.eldanex.compose2.SentMessagePanel panel) {
		super();
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		try {
			panel.callback.refresh();
			// The subject becomes "Re:" plus the old subject with no space, so "Plan" gives
			// "Re:Plan"; the body is empty and the type is 1.
			com.torlevel.eldanex.model.FileSelection msg = new com.torlevel.eldanex.model.FileSelection(
					UUID.randomUUID().toString(),
					com.torlevel.eldanex.core.SessionManager.getInstance().getUserId(),
					"Re:" + panel.message.getSubject(), "", (byte) 1, new Date().getTime(),
					new Date().getTime());

			panel.callback.addTab(msg.getSubject(),
					new javax.swing.ImageIcon(
							panel.getClass().getResource("/icons/eldanex/reply20.png")),
					new MessageComposePanel2(panel.callback, msg), true, true);
		} catch (Exception e) {
			e.printStackTrace();
			javax.swing.JOptionPane.showMessageDialog(null, "Could not open reply: " + e, "Reply",
					javax.swing.JOptionPane.ERROR_MESSAGE);
		} finally {
			panel.callback.reset();
		}
	}
}
