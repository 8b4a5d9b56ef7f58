/*
 * On a window-closing event, hides mainPanel first and then calls mainPanel.shutdown(), so the
 * panel is off screen while shutdown runs.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowCloseListener extends WindowAdapter {
	private MainPanel mainPanel;
	MainWindowCloseListener(MainPanel mainPanel)
	{
		this.mainPanel = mainPanel;
	}
	
	@Override
	public final void windowClosing(WindowEvent event) 
	{
		mainPanel.setVisible(false);
		mainPanel.shutdown();
	}
}
