/*
 * Receives the remember checkbox's action events. attemptLogin reads the box's state itself when a
 * login succeeds.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RememberActionListener implements ActionListener
{
	private LoginPanel loginPanel;
	
	RememberActionListener(LoginPanel loginPanel)
	{
		this.loginPanel = loginPanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
	}
}
