package com.torlevel.eldanex.desktop.ui;

final class UpdateTask implements Runnable {
	private boolean flag;
	private MainFrame frame;

	UpdateTask(final MainFrame frame, final boolean flag) {
		this.frame = frame;
		this.flag = flag;
	}

	/**
	 * Hands the flag captured at construction to MainFrame.access$2200.
	 */
	public final void run() {
		MainFrame.access$2200(this.frame, this.flag);
	}
}
