package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * When pressed, asks the owner to remove this row's message through removeItem.
 */
final class OpenFolderListener implements ActionListener {
	private MessageRowPanel rowPanel;

	OpenFolderListener(MessageRowPanel rowPanel) {
		this.rowPanel = rowPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		rowPanel.owner.removeItem(rowPanel.message);
	}
}
