package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes each action event to MessagePanel.deleteButtonActionPerformed, passing the panel it was built
 * for.
 */
final class ThirdActionRouter implements ActionListener {
	
	private MessagePanel owner;
	
	ThirdActionRouter(MessagePanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		MessagePanel.deleteButtonActionPerformed(owner, e);
	}
}
