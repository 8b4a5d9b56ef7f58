/*
 * Lets the user pick a folder and writes its absolute path into the report settings panel's folder
 * field. When LicenseManager.isApple() holds, the native AWT dialog is used, put into directory
 * mode by a system property that the finally block turns back off. Otherwise a Swing chooser
 * limited to directories is used.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.license.LicenseManager;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class FolderBrowseListener implements ActionListener {

	private ReportSettingsPanel panel;

	FolderBrowseListener(ReportSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		File f = null;

		if (LicenseManager.isApple()) {
			try {
				try {
					System.setProperty("apple.awt.fileDialogForDirectories", "true");
				} catch (Exception ex) {
					// Ignore
				}

				FileDialog fd = new FileDialog(panel.parent.getFrame(), "Select a Folder", FileDialog.LOAD);
				fd.setMultipleMode(false);
				fd.setVisible(true);

				// On cancel getFile() is null, so the File constructor throws and the catch leaves
				// f null, which leaves the field's text unchanged. If the user picks a file
				// instead of a folder, it is replaced by its directory.
				f = new File(fd.getDirectory(), fd.getFile());
				if (f.isFile()) {
					f = new File(fd.getDirectory());
				}
			} catch (Exception ex) {
				// Ignore
			} finally {
				try {
					System.setProperty("apple.awt.fileDialogForDirectories", "false");
				} catch (Exception ex) {
					// Ignore
				}
			}

		} else {
			// Create a file chooser
			final JFileChooser fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (fc.showOpenDialog(this.panel) == JFileChooser.APPROVE_OPTION) {
				f = fc.getSelectedFile();
			}
		}

		if (f != null) {
			this.panel.folderField.setText(f.getAbsolutePath());
		}

	}

}
