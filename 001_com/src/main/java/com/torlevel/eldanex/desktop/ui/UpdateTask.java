package com.torlevel.eldanex.desktop.ui;

final class UpdateTask implements Runnable {
	private boolean busy;
	private MainPanel frame;

	UpdateTask(final MainPanel frame, final boolean busy) {
		this.frame = frame;
		this.busy = busy;
	}

	/**
	 * Hands the busy flag captured at construction to MainPanel.setBusy.
	 */
	public final void run() {
		this.frame.setBusy(this.busy);
	}
}
