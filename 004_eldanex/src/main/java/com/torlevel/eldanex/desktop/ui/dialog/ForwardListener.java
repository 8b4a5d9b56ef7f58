/*
 * Relays the forward button's action to MessageItemPanel.forwardButtonActionPerformed, which opens
 * a "Fw:" draft that carries the message's files.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardListener implements ActionListener{

	private MessageItemPanel panel;
	
	ForwardListener(MessageItemPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.forwardButtonActionPerformed(e);
	}

}
