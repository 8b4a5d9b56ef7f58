/*
 * Makes the WelcomePanel's logo label act as a link: the cursor is a hand while over it, and a
 * click calls openWebsite. Unlike the login link, release does nothing, so a press that moves
 * before release opens nothing.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Link delegate for logo label.
 * 
 */
final class LogoMouseListener extends MouseAdapter
{
	private WelcomePanel welcomePanel;
	
	LogoMouseListener(WelcomePanel welcomePanel)
	{
		super();
		this.welcomePanel = welcomePanel;
	}
	
	/**
	 * On selection
	 */
	@Override
	public void mouseClicked(MouseEvent e) 
	{
		welcomePanel.openWebsite();
	}
	
	@Override
	public void mouseEntered(MouseEvent e) 
	{		
		welcomePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
	@Override
	public void mouseExited(MouseEvent e) 
	{
		welcomePanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

}
