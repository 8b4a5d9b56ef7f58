package com.torlevel.eldanex.desktop.ui;

import com.jallevel.common.util.Notification;

/**
 * Runnable wrapper for posting host.applyProfile(user) to another thread.
 */
final class ApplyRunnable implements Runnable 
{	
	private Notification user;
	private MainPanel host;
	
	ApplyRunnable(MainPanel host, Notification user)
	{
		this.host = host;
		this.user = user;
	}

	@Override
	public final void run()
	{
		host.displayTrayMessage(user);
	}
}
