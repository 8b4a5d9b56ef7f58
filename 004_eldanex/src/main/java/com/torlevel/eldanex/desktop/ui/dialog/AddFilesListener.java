/*
 * Opens a file and directory chooser dialog for the send panel and gives its OK button to a
 * FileChooserListener, which adds the picked files to the panel's attachments.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.desktop.ui.ConfirmDialog;
import com.torlevel.eldanex.transfer.HttpTransfer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class AddFilesListener implements ActionListener {
	private SendMessagePanel panel;

	AddFilesListener(SendMessagePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		panel.mainWindow.showWaitCursor();
		final ConfirmDialog dialog = new ConfirmDialog(panel.mainWindow.getFrame(), "Select Files", true);
		
		final ImportFilesPanel replier = new ImportFilesPanel(JFileChooser.FILES_AND_DIRECTORIES);
		
		dialog.addCenterComponent(replier);
		dialog.addOkListener(new FileChooserListener(panel, replier, dialog));
		// The size comes from the main frame: a 1000x700 frame gives a 980x560 dialog, because the
		// cast truncates 700*0.8.
		dialog.setSize(
				panel.mainWindow.getFrame().getWidth()-20, 
				(int) (panel.mainWindow.getFrame().getHeight()*0.8)
		);
		
		dialog.setLocation(HttpTransfer.centerComponent(dialog, panel.mainWindow.getFrame()));
		
		// The wait cursor is cleared before the dialog is shown.
		panel.mainWindow.hideWaitCursor();

		dialog.setVisible(true);
	}
}
