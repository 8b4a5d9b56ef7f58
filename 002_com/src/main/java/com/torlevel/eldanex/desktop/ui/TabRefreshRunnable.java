/*
 * Calls refresh() on each tab component that implements Refreshable, in tab order, and skips the
 * others; the tab count is read once at the start.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.Component;

final class TabRefreshRunnable implements Runnable {
	private MainPanel host;

	TabRefreshRunnable(MainPanel host)
	{
		this.host = host;
	}

	@Override
	public final void run() 
	{
		int tabcount = host.tabs.getTabCount();
		for(int i = 0; i < tabcount; i++)
		{
			Component component = host.tabs.getComponentAt(i);
			if(component instanceof Refreshable)
			{
				Refreshable.class.cast(component).refresh();
			}
		}
	}
}
