/*
 * Opens a compose tab for a new item with a random id, the user's email, "Re:" plus the row's
 * subject and the current time, and fills its recipients from the original message.
 */
package com.torlevel.eldanex.desktop.ui.message;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.model.TransferItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.ImageIcon;

final class ReplyButtonListener implements ActionListener {
	private MessageRowPanel rowPanel;

	ReplyButtonListener(MessageRowPanel rowPanel) {
		this.rowPanel = rowPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		TransferItem message = new TransferItem(UUID.randomUUID().toString(),
				ClientManager.getInstance().getUserEmail(), 
				"Re:" + rowPanel.message.getSubject(), "", (byte)1, new Date());
		ComposePanel uiView = new ComposePanel(rowPanel.owner, message);
		// In mode 1 each recipient map of the original is added one at a time. Any other mode
		// looks up the original sender's devices through queryDevices and adds that whole list at
		// once.
		if(rowPanel.message.getMode()==1) {
			Collection<Map<String, String>> recipients = rowPanel.message.getRecipients();
			for (Iterator<Map<String, String>> iterator = recipients.iterator(); iterator.hasNext();) {
				Map<String, String> rec = iterator.next();
				uiView.addRecipient(rec);
			}
		} else {
			List<Map<String, String>> rec = ClientManager.getInstance().queryDevices(rowPanel.message.getSenderName());
			uiView.addRecipients(rec);
		}
		rowPanel.owner.addTab(message.getSubject(), 
				new ImageIcon(rowPanel.getClass().getResource("/icons/eldanex/reply20.png")), 
				uiView, true,true);
	}
}
