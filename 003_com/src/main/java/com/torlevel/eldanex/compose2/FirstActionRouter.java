package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes each action event to MessagePanel.viewButtonActionPerformed, passing the panel it was built
 * for.
 */
final class FirstActionRouter implements ActionListener {
	
	private MessagePanel owner;
	
	FirstActionRouter(MessagePanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		MessagePanel.viewButtonActionPerformed(owner, e);
	}
}
