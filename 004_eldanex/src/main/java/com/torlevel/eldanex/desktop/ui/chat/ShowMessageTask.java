/*
 * Carries one incoming message to the event dispatch thread and appends it under the frame's title
 * field, as showMessage does directly.
 */
package com.torlevel.eldanex.desktop.ui.chat;

/**
 * Run in event thread
 */
final class ShowMessageTask implements Runnable {
	private ChatFrame chatFrame;
	private String message;
	ShowMessageTask(ChatFrame chatFrame, String message) {
		this.chatFrame = chatFrame;
		this.message = message;
	}

	@Override
	public void run() {
		chatFrame.appendMessage(chatFrame.title, this.message);
	}
}
