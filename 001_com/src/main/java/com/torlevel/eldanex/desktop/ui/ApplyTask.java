package com.torlevel.eldanex.desktop.ui;

import com.jallevel.common.util.Notification;

final class ApplyTask implements Runnable {
	private Notification settings;
	private MainPanel frame;

	ApplyTask(final MainPanel frame, final Notification settings) {
		this.frame = frame;
		this.settings = settings;
	}

	/**
	 * Hands the settings captured at construction to MainPanel.displayTrayMessage.
	 */
	public final void run() {
		this.frame.displayTrayMessage(this.settings);
	}
}
