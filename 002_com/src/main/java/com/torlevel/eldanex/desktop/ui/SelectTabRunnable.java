/*
 * Holds a tab pane and a label so selectTabNow can run later, as DynamicTabbedPane.selectTab posts
 * it when called off the event dispatch thread.
 */
package com.torlevel.eldanex.desktop.ui;

final class SelectTabRunnable implements Runnable
{
	private DynamicTabbedPane tabs;
	private String label;
	
	SelectTabRunnable(DynamicTabbedPane tabbedPane, String label)
	{
		this.tabs = tabbedPane;
		this.label = label;
	}

	@Override
	public final void run() 
	{
		tabs.selectTabNow(label);
	}
	
}
