package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes each action event to MessagePanel.folderButtonActionPerformed, passing the panel it was built
 * for.
 */
final class SecondActionRouter implements ActionListener {
	
	private MessagePanel owner;
	
	SecondActionRouter(MessagePanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		MessagePanel.folderButtonActionPerformed(owner, e);
	}
}
