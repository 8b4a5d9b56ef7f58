/*
 * A Runnable that defers opening one Transfer's attachment through the static
 * MainWindow.openAttachment until whatever executes it calls run.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.Transfer;

final class NotifyTask implements Runnable {
	private Transfer transfer;
	private MainPanel frame;

	NotifyTask(final MainPanel frame, final Transfer transfer) {
		this.frame = frame;
		this.transfer = transfer;
	}

	/**
	 * Hands the transfer captured at construction to MainWindow.openAttachment.
	 */
	public final void run() {
		MainWindow.openAttachment(this.transfer);
	}
}
