package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * When pressed, asks the owner to open this row's message folder through openDownload, which
 * MainPanel implements by opening that folder.
 */
final class OpenFolderListener implements ActionListener {
	private MessageRowPanel rowPanel;

	OpenFolderListener(MessageRowPanel rowPanel) {
		this.rowPanel = rowPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		rowPanel.owner.openDownload(rowPanel.message);
	}
}
