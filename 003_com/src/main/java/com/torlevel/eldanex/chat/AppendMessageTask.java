/*
 * Carries an already built HTML message onto the event dispatch thread for ChatFrame.showMessage.
 * The sender's display name is looked up from the frame's user id when the task runs, not when it
 * is queued.
 */
package com.torlevel.eldanex.chat;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;

final class AppendMessageTask implements Runnable {

	private StringBuilder html;
	private ChatFrame frame;

	AppendMessageTask(ChatFrame chatFrame, StringBuilder sb) {
		this.frame = chatFrame;
		this.html = sb;
	}

	@Override
	public final void run() {
		this.frame.appendMessage(ContactManager.getInstance().getDisplayName((String) this.frame.config.get(ProtocolKeys.userId)),
				this.html.toString());
	}

}
