/*
 * Saves the My Id check box state to Preferences as true or false, under the key DownloadPanel
 * reads at start-up. It then refreshes the path preview to match.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles on change events for folder id check box.
 */
final class FolderIdListener implements ActionListener {

	private DownloadPanel panel;

	FolderIdListener(DownloadPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Preferences.put(ProtocolKeys.downloadFolderIncSelfId, Boolean
				.toString(panel.myIdCheckBox.isSelected()));
		panel.updateStructurePreview();
	}

}
