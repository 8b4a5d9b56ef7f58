package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.ShutdownHelper;

/**
 * Runs these steps in order. hideWaitCursor() still runs if one throws, and the exception then
 * propagates.
 */
final class LoadRunnable implements Runnable {
	private MainPanel host;

	LoadRunnable(MainPanel host) 
	{
		this.host = host;
	}

	@Override
	public final void run() 
	{
		try
		{
			host.showWaitCursor();
			ClientManager.getInstance().logout();
			ShutdownHelper.getInstance().shutdown();
			host.checkSingleInstance();
			host.startTrayThread();
			ClientManager.getInstance().logout();
		}
		finally
		{
			host.hideWaitCursor();
		}
	}
}
