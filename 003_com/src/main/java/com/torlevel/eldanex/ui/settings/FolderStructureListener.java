/*
 * Saves the selected grouping-mode index of the structure combo to Preferences as a decimal
 * string, the format DownloadPanel parses at start-up. It then refreshes the path preview. A
 * cleared selection is stored as -1.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles on change events for folder structure drop down.
 */
final class FolderStructureListener implements ActionListener {

	private DownloadPanel panel;

	FolderStructureListener(DownloadPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Preferences.put(ProtocolKeys.downloadFolderAlgo, Integer
				.toString(panel.structureCombo.getSelectedIndex()));
		panel.updateStructurePreview();
	}

}
