/*
 * Mouse adapter registered on the RESET button. Its mouseClicked body is empty, so submitting goes
 * through the action listener.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ResetButtonMouseAdapter extends MouseAdapter {
	private PasswordResetPanel panel;

	ResetButtonMouseAdapter(PasswordResetPanel panel) 
	{
		this.panel = panel;
	}

	@Override
	public final void mouseClicked(MouseEvent event) 
	{
	}
}
