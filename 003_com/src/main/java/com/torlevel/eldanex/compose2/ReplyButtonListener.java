package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Does nothing for rows without a host; otherwise passes the item to replyToItem.
 */
final class ReplyButtonListener implements ActionListener {
	
	private MessageSummaryPanel owner;
	
	ReplyButtonListener(MessageSummaryPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if(owner.actions != null) {
			owner.actions.replyToItem(owner.item);
		}
	}
}
