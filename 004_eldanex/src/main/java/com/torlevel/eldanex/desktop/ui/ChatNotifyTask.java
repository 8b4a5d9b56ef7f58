/*
 * Swing task that opens the chat tab and shows one message under the sender's name, taking both as
 * plain strings rather than a map.
 */
package com.torlevel.eldanex.desktop.ui;

import javax.swing.ImageIcon;

final class ChatNotifyTask implements Runnable {

	private String message;
	private String title;
	private MainWindow owner;

	ChatNotifyTask(final MainWindow window, final String chatSender,
			final String messageText) {
		owner = window;
		title = chatSender;
		message = messageText;

	}

	@Override
	public final void run() {
		try{
		owner.tabbedPane.addNamedTab("Chat", new ImageIcon(getClass().getResource(
				"/icons/eldanex/chat20.png")), owner.tabManager, true, true, null);

		// Failures are printed and dropped, so the task does not throw into the event queue.
		owner.tabManager.showChat(title, message);}catch(final Exception ignore){ignore.printStackTrace();}
	}

}
