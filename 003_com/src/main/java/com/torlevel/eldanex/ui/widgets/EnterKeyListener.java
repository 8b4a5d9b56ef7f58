/*
 * Calls LoginPanel.attemptLogin when Enter is pressed in the component it listens to; LoginPanel
 * adds it only to the password field.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Submit the form when ENTER key is pressed.
 * 
 */
final class EnterKeyListener extends KeyAdapter
{
	private LoginPanel loginPanel;
	
	EnterKeyListener(LoginPanel loginPanel)
	{
		super();
		this.loginPanel = loginPanel;
	}
	
	@Override
	public void keyPressed(KeyEvent e) 
	{		
		if(e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			loginPanel.attemptLogin();
		}
	}
}
