package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.desktop.ui.transfer.TransferDataProvider;
import com.torlevel.eldanex.transfer.FileUtil;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Handles files dropped on the table. Values that are not a List are ignored. Collection errors
 * are reported to the user, and the finally block always hides the main panel and refreshes the
 * limit check and file count.
 */
final class FilesAddedListener implements TransferDataProvider {
	private SendMessagePanel panel;

	FilesAddedListener(SendMessagePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void setData(final Object value) {
		if (!(value instanceof List)) {
			return;
		}
		
		List c = (List) value;

		panel.mainWindow.showWaitCursor();
		
		try {
			for (File x : (List<File>) c) {
				FileUtil.collectFiles("", x, panel.attachments);
			}
			
			panel.fileTablePanel.addItems(panel.attachments.values());
			
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(panel.mainWindow.getFrame(), "Could not add the dropped files: " + ex,
					"Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			panel.mainWindow.hideWaitCursor();
			
			panel.checkLicenseLimit();
			
			panel.fileCountLabel.setText(
					panel.fileTablePanel.getItemCount()+" files"
			);
		}
	}

	@Override
	public final Object getData() {
		return "";
	}
}
