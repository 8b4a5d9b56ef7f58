/*
 * Relays mouse clicks on a message row's content area to MessageItemPanel, which opens the message
 * only on a double-click.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MessageClickListener extends MouseAdapter{

	private MessageItemPanel panel;
	
	MessageClickListener(MessageItemPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void mouseClicked(MouseEvent e) {
		panel.contentPanelMouseClicked(e);
	}
}
