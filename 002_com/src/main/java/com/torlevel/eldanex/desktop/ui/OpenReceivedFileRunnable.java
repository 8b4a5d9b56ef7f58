/*
 * Holds the panel and the transfer given at construction, so the open call can run later on
 * whichever thread executes this runnable.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.Transfer;

/**
 * Runnable wrapper for posting host.openReceivedFile(result) to another thread.
 */
final class OpenReceivedFileRunnable implements Runnable 
{
	private MainPanel host;
	private Transfer result;

	OpenReceivedFileRunnable(MainPanel host, Transfer result)
	{
		this.host = host;
		this.result = result;
	}

	@Override
	public final void run()
	{
		host.openReceivedFile(result);
	}
}
