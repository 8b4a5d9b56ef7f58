/*
 * Connects the remove-all action to a static ComposePanel handler, which needs the panel passed in
 * explicitly because it is not an instance method.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the action event unchanged to ComposePanel.removeAllButtonActionPerformed.
 */
final class FourthForwardingListener implements ActionListener
{
	private ComposePanel owner;
	
	FourthForwardingListener(ComposePanel parent)
	{
		this.owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		ComposePanel.removeAllButtonActionPerformed(this.owner, ae);
	}
}
