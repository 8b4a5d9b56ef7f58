/*
 * When the folder button fires, hands the panel's item to the main view's selectContact; this
 * needs callback, which only the three-argument constructor sets.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FolderButtonListener implements ActionListener {
	
	private MessageSummaryPanel owner;
	
	FolderButtonListener(MessageSummaryPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.callback.selectContact(owner.item);
	}
}
