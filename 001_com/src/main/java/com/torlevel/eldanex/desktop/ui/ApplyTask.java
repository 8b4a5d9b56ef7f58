package com.torlevel.eldanex.desktop.ui;

import com.jallevel.common.util.Settings;

final class ApplyTask implements Runnable {
	private Settings settings;
	private MainFrame frame;

	ApplyTask(final MainFrame frame, final Settings settings) {
		this.frame = frame;
		this.settings = settings;
	}

	/**
	 * Hands the settings captured at construction to MainFrame.access$1900.
	 */
	public final void run() {
		MainFrame.access$1900(this.frame, this.settings);
	}
}
