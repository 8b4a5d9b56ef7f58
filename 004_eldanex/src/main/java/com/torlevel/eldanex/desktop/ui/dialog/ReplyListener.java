/*
 * Relays the reply button's action to MessageItemPanel.replyButtonActionPerformed, which opens a
 * "Re:" draft to the original correspondents.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReplyListener implements ActionListener {

	private MessageItemPanel panel;
	
	ReplyListener(MessageItemPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.replyButtonActionPerformed(e);
	}

}
