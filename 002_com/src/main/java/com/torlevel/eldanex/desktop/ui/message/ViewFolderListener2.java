package com.torlevel.eldanex.desktop.ui.message;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Opens the parent folder of the file selected in the table of files.
 * @see FileStatusTableModel
 * @see MessageView
 */
final class ViewFolderListener2 implements ActionListener {

	//private variables
	private MessageView view;

	ViewFolderListener2(MessageView messageView) {
		this.view = messageView;
	}


	@Override
	public final void actionPerformed(ActionEvent e) {
		view.mainWindow.showWaitCursor();
		try {
			// Opens the parent directory of the selected file, not the file itself.
			Desktop.getDesktop().open(((File)view.fileTable.getSelectedItem()).getParentFile());
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(view, "Failed to open '" + ((File)view.fileTable.getSelectedItem()).getParentFile().getAbsolutePath()+ "' because:\n" + e1.getMessage());
		} finally{
			// Runs even when opening fails, matching MessageView.openFile.
			view.mainWindow.hideWaitCursor();
		}
	}

}
