package com.torlevel.eldanex.desktop.ui;

final class UpdateTask implements Runnable {
	private boolean flag;
	private MainPanel frame;

	UpdateTask(final MainPanel frame, final boolean flag) {
		this.frame = frame;
		this.flag = flag;
	}

	/**
	 * Hands the flag captured at construction to MainPanel.setBusy.
	 */
	public final void run() {
		this.frame.setBusy(this.flag);
	}
}
