/*
 * Connects the add action to a static ComposePanel handler, passing the stored panel first because
 * a static handler has no panel of its own.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the action event unchanged to ComposePanel.addButtonActionPerformed.
 */
final class SecondForwardingListener implements ActionListener
{
	private ComposePanel owner;
	
	SecondForwardingListener(ComposePanel parent)
	{
		this.owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		ComposePanel.addButtonActionPerformed(this.owner, ae);
	}
}
