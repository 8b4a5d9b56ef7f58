/*
 * Carries one outgoing message to the event dispatch thread and echoes it there into the frame's
 * log.
 */
package com.torlevel.eldanex.desktop.ui.chat;

/**
 * Run in event thread
 */
final class EchoMessageTask implements Runnable {

	private ChatFrame chatFrame;
	private String message;
	EchoMessageTask(ChatFrame chatFrame, String message) {
		this.chatFrame = chatFrame;
		this.message = message;
	}

	@Override
	public void run() {
		chatFrame.echoOwnMessage(this.message);
	}

}
