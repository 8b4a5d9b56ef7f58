package com.torlevel.eldanex.desktop.ui;

import com.jallevel.common.util.Notification;

/**
 * Runnable wrapper for posting host.displayTrayMessage(notification) to another thread.
 */
final class TrayMessageRunnable implements Runnable 
{	
	private Notification notification;
	private MainPanel host;
	
	TrayMessageRunnable(MainPanel host, Notification notification)
	{
		this.host = host;
		this.notification = notification;
	}

	@Override
	public final void run()
	{
		host.displayTrayMessage(notification);
	}
}
