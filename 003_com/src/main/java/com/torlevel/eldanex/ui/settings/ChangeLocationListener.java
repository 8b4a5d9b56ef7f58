/*
 * Lets the user pick a download folder and stores it only after a probe file has been written
 * there. When LicenseManager.isApple() holds, an AWT FileDialog in directory mode is used;
 * otherwise a directories-only JFileChooser is used. On success the path goes into Preferences,
 * the panel's field and free-space label are updated, and a changed flag is set through
 * AccountManager. On failure a warning dialog is shown.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.StatCounter;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.license.LicenseManager;
import com.eldanex.email.AccountManager;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Listens for change download location button events.
 */
final class ChangeLocationListener implements ActionListener {

	private DownloadPanel panel;

	ChangeLocationListener(DownloadPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		File file = null;

		if (LicenseManager.isApple()) {
			try {
				try {
					// This property makes the AWT dialog select folders instead of files. The
					// finally block switches it back off so later file dialogs pick files again.
					System.setProperty("apple.awt.fileDialogForDirectories", "true");
				} catch (Exception ex) {
				}
				FileDialog fd = new FileDialog(panel.frame.getFrame(),
						"Select a Folder", FileDialog.LOAD);
				fd.setMultipleMode(false);
				fd.setVisible(true);
				// On cancel both getters return null and this constructor throws, so file stays
				// null and the empty catch ends the branch with nothing chosen.
				file = new File(fd.getDirectory(), fd.getFile());

				// If the dialog hands back a plain file, its parent directory is used instead.
				if (file.isFile()) {
					file = new File(fd.getDirectory());
				}
			} catch (Exception ex) {

			} finally {
				try {
					System.setProperty("apple.awt.fileDialogForDirectories",
							"false");
				} catch (Exception ex) {
				}
			}
		} else {
			JFileChooser fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (fc.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
				file = fc.getSelectedFile();
			}
		}

		if (file != null) {
			boolean ok = true;
			File test = new File(file, "test-" + new Date().getTime() + ".txt");
			try {
				// If the folder is not writable this write throws, which skips every following
				// step, so nothing is stored and ok becomes false.
				StreamUtils.writeString("test", test);
				Preferences.put(ProtocolKeys.downloadPath, file.getAbsolutePath());
				panel.locationField.setText(file.getAbsolutePath());
				panel.updateFreeSpace();
				AccountManager.setPreference(StatCounter.DL_CHANGED.name(),
						"true");
			} catch (Exception ex) {
				ok = false;
			} finally {
				try {
					test.delete();
				} catch (Exception ex) {
				}
			}
			if (!ok) {
				JOptionPane
						.showMessageDialog(panel,
								"Unable to use this location. Please select one where you have permission.",
								"Invalid location", JOptionPane.WARNING_MESSAGE);
			}
			// Runs whether or not the folder was accepted.
			panel.updateStructurePreview();
		}
	}
}
