/*
 * Runs LoginPanel.attemptLogin on every action event; LoginPanel attaches it to its login button.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoginActionListener implements ActionListener
{
	private LoginPanel loginPanel;
	
	LoginActionListener(LoginPanel loginPanel)
	{
		this.loginPanel = loginPanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		loginPanel.attemptLogin();			
	}
}
