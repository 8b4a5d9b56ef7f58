/*
 * The view button starts the same load as a click: it calls loadDetails on the panel it was built
 * for.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewButtonListener implements ActionListener {
	
	private MessageSummaryPanel owner;
	
	ViewButtonListener(MessageSummaryPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.loadDetails();
	}
}
