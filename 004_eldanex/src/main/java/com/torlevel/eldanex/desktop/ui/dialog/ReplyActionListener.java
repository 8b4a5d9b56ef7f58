package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to MessagePanel2.replyActionPerformed, which holds the reply
 * handling.
 */
final class ReplyActionListener implements ActionListener {

	private MessagePanel2 panel;
	
	ReplyActionListener(MessagePanel2 panel) {
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.replyActionPerformed(e);
	}

}
