/*
 * Relays the view button's action to MessageItemPanel.viewButtonActionPerformed, which opens the
 * message through the host.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewMessageListener implements ActionListener {

	private MessageItemPanel panel;
	
	ViewMessageListener(MessageItemPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.viewButtonActionPerformed(e);
	}

}
