/*
 * Opens a compose tab holding a new item with a random id, the current user's email, the row's
 * subject prefixed with "Fw:" and the current time.
 */
package com.torlevel.eldanex.desktop.ui.message;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.model.TransferItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.UUID;

import javax.swing.ImageIcon;

final class ForwardButtonListener implements ActionListener {
	private MessageRowPanel rowPanel;

	ForwardButtonListener(MessageRowPanel rowPanel) {
		this.rowPanel = rowPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		TransferItem message = new TransferItem(UUID.randomUUID().toString(),
				ClientManager.getInstance().getUserEmail(),
				"Fw:" + rowPanel.message.getSubject(), 
				"", 
				(byte)1, new Date());
		message.reminderCount = message.getStatus();
		// The attachment rows come from the row's own transfer id, but which branch loadRecipients
		// takes depends on the new item's mode.
		rowPanel.loadRecipients(message);
		rowPanel.owner.addTab(message.getSubject(), 
				new ImageIcon(rowPanel.getClass().getResource("/icons/eldanex/forward20.png")), 
				new ComposePanel(rowPanel.owner, message), 
				true,true);
	}
}
