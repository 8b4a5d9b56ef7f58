/*
 * Hands an append to the chat view under the session's FNAME, for running through invokeLater on
 * the event dispatch thread.
 */
package com.torlevel.eldanex.desktop.ui.chat;

final class AppendMessageTask implements Runnable {
	private StringBuilder html;
	private ChatFrame chat;

	AppendMessageTask(ChatFrame chatFrame, StringBuilder h) {
		chat = chatFrame;
		html = h;
	}

	@Override
	public final void run() {
		chat.appendToView((String)chat.session.get("FNAME"), html.toString());
	}
}
