/*
 * Relays the delete button's action to MessageItemPanel.deleteButtonActionPerformed, which asks
 * the user to confirm and then deletes the message.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteListener implements ActionListener{

	private MessageItemPanel panel;
	
	DeleteListener(MessageItemPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.deleteButtonActionPerformed(e);
	}
}
