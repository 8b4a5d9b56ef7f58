/*
 * Ignores every action event, so a component given this listener does nothing when its action
 * fires.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoOpListener implements ActionListener
{
	private ComposePanel owner;
	NoOpListener(ComposePanel parent)
	{
		this.owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		
	}
}
