package com.torlevel.eldanex.dashboard;

final class MessageRunnable implements Runnable {
	private MessageTask task;
	MessageRunnable(MessageTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		// Expects showMessages to have set messagesPanel already. If it is null, this throws.
		this.task.navigator.messagesPanel.addMessage(true);
	}

}
