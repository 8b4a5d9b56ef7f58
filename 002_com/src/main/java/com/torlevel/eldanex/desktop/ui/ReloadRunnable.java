/*
 * Runnable that calls host.updateUsage() when run, so the call can be posted to another thread.
 */
package com.torlevel.eldanex.desktop.ui;

final class ReloadRunnable implements Runnable 
{
	private MainPanel host;
	ReloadRunnable(MainPanel host)
	{
		this.host = host;
	}
	
	@Override
	public final void run()
	{
		host.updateUsage();
	}
}
