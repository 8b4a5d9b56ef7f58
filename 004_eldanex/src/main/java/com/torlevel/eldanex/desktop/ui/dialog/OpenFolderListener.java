/*
 * Relays the open-folder button's action to MessageItemPanel.openButtonActionPerformed, which asks
 * the host to open the message's download.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenFolderListener implements ActionListener{

	private MessageItemPanel panel;
	
	OpenFolderListener(MessageItemPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.openButtonActionPerformed(e);
	}
}
