package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Does nothing for rows without a host; otherwise passes the item to forwardItem.
 */
final class ForwardButtonListener implements ActionListener {
	
	private MessageSummaryPanel owner;
	
	ForwardButtonListener(MessageSummaryPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if(owner.actions != null) {
			owner.actions.forwardItem(owner.item);
		}
	}
}
