/*
 * Defers one tray message: it holds the MainPanel and Notification given at construction, so
 * whatever thread or queue runs it later shows that notification.
 */
package com.torlevel.eldanex.desktop.ui;

import com.jallevel.common.util.Notification;

final class ApplyTask implements Runnable {
	private Notification notification;
	private MainPanel frame;

	ApplyTask(final MainPanel frame, final Notification notification) {
		this.frame = frame;
		this.notification = notification;
	}

	/**
	 * Hands the notification captured at construction to MainPanel.displayTrayMessage.
	 */
	public final void run() {
		this.frame.displayTrayMessage(this.notification);
	}
}
