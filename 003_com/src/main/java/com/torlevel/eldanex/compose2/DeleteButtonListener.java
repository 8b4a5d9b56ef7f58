package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the item to deleteItem. Any exception, including one from a null host, is discarded.
 */
final class DeleteButtonListener implements ActionListener {
	
	private MessageSummaryPanel owner;
	
	DeleteButtonListener(MessageSummaryPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
        try {
        	owner.actions.deleteItem(owner.item);
        } catch(Exception exc) {}
	}
}
