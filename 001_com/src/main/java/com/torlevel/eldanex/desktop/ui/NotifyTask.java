package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.Transfer;

final class NotifyTask implements Runnable {
	private Transfer transfer;
	private MainFrame frame;

	NotifyTask(final MainFrame frame, final Transfer transfer) {
		this.frame = frame;
		this.transfer = transfer;
	}

	/**
	 * Hands the transfer captured at construction to MainFrame.access$2100.
	 */
	public final void run() {
		MainFrame.access$2100(this.frame, this.transfer);
	}
}
