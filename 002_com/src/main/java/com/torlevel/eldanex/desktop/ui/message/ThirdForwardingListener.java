/*
 * Connects the remove-selected action to a static ComposePanel handler; the stored panel goes in
 * as its first argument, since a static method has no instance.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the action event unchanged to ComposePanel.removeSelectedButtonActionPerformed.
 */
final class ThirdForwardingListener implements ActionListener
{
	private ComposePanel owner;
	
	ThirdForwardingListener(ComposePanel parent)
	{
		this.owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		ComposePanel.removeSelectedButtonActionPerformed(this.owner, ae);
	}
}
