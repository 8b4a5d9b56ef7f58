/*
 * Handles the save button: asks for a destination folder, writes an HTML report of the panel's
 * current query into it and opens the result through Desktop.browse. When LicenseManager.isApple
 * is true, an AWT FileDialog is put into folder mode through a system property, which is reset in
 * finally. Otherwise a Swing chooser limited to directories is used. If no folder results, nothing
 * is written. Write or browse failures show an error dialog, with the owner view's refresh and
 * reset around that step.
 */
package com.torlevel.eldanex.ui.history;

import com.torlevel.eldanex.core.TransferReports;
import com.torlevel.eldanex.license.LicenseManager;

import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class SaveReportListener implements ActionListener {

	SaveReportListener(ReportsPanel panel) {
		owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			File directory = null;
			if (LicenseManager.isApple()) {
				try {
					try {
						System.setProperty("apple.awt.fileDialogForDirectories", "true");
					} catch (Exception ignored) {
					}
					FileDialog chooser = new FileDialog(owner.owner.getFrame(), "Select a Folder", FileDialog.LOAD);
					chooser.setMultipleMode(false);
					chooser.setVisible(true);
					directory = new File(chooser.getDirectory(), chooser.getFile());
					// If the dialog returns a file, its directory is used instead.
					if (directory.isFile()) {
						directory = new File(chooser.getDirectory());
					}
				} catch (Exception ignored) {
				} finally {
					try {
						System.setProperty("apple.awt.fileDialogForDirectories", "false");
					} catch (Exception ignored) {
					}
				}
			} else {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
					directory = chooser.getSelectedFile();
				}
			}
			if (directory == null) {
				return;
			}
			try {
				owner.owner.refresh();
				File output = TransferReports.writeHtmlReport(directory, owner.buildQuery());
				Desktop.getDesktop().browse(output.toURI());
			} catch (Exception ex1) {
				JOptionPane.showMessageDialog(owner, ex1.getMessage(), "Failed to save report", JOptionPane.ERROR_MESSAGE);
			} finally {
				owner.owner.reset();
			}
		} catch (Exception ex) {
		}
	}

	private ReportsPanel owner;
}
