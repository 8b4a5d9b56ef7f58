/*
 * Routes the send button's action to a static ComposePanel handler, supplying the panel held since
 * construction as the handler's first argument.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the action event unchanged to ComposePanel.sendButtonActionPerformed.
 */
final class FifthForwardingListener implements ActionListener
{
	private ComposePanel owner;
	
	FifthForwardingListener(ComposePanel parent)
	{
		this.owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		ComposePanel.sendButtonActionPerformed(this.owner, ae);
	}
}
