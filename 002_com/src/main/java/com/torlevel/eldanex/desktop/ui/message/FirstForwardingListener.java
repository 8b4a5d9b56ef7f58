/*
 * Lets the contacts button reach a static ComposePanel handler by keeping the panel reference and
 * passing it in along with each event.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the action event unchanged to ComposePanel.contactsButtonActionPerformed.
 */
final class FirstForwardingListener implements ActionListener
{
	private ComposePanel owner;
	
	FirstForwardingListener(ComposePanel parent)
	{
		this.owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		ComposePanel.contactsButtonActionPerformed(this.owner, ae);
	}
}
