/*
 * Runs when OK is pressed in the file chooser dialog. Each picked file or directory goes through
 * FileUtil.collectFiles into the shared attachments map, and the table is then given all map
 * values. The dialog then closes, and the size limit and file count are refreshed.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.desktop.ui.ConfirmDialog;
import com.torlevel.eldanex.transfer.FileUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

final class FileChooserListener implements ActionListener {
	private ImportFilesPanel selection;
	private ConfirmDialog dialog;
	private SendMessagePanel panel;

	FileChooserListener(SendMessagePanel panel, ImportFilesPanel selection, ConfirmDialog dialog) {
		this.panel = panel;
		this.selection = selection;
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		panel.mainWindow.showWaitCursor();
		
		for(File x : (List<File>)selection.getFiles()) {
			FileUtil.collectFiles("", x, panel.attachments);
		}
		
		panel.fileTablePanel.addItems(panel.attachments.values());
		
		panel.mainWindow.hideWaitCursor();
		dialog.setVisible(false);
		
		panel.checkLicenseLimit();
		
		panel.fileCountLabel.setText(
				panel.fileTablePanel.getItemCount()+" files"
		);
	}
}
