package com.torlevel.eldanex.desktop.ui;

import com.jallevel.common.util.UserInfo;

/**
 * Runnable wrapper for posting host.applyProfile(user) to another thread.
 */
final class ApplyRunnable implements Runnable 
{	
	private UserInfo user;
	private MainPanel host;
	
	ApplyRunnable(MainPanel host, UserInfo user)
	{
		this.host = host;
		this.user = user;
	}

	@Override
	public final void run()
	{
		host.applyProfile(user);
	}
}
