/*
 * Saves the current search result as a report. With at least one message loaded, it asks for a
 * directory, has EldanexClient.writeReport write the report there, then opens the returned file
 * through the desktop's browse action.
 */
package com.torlevel.eldanex.desktop.ui.history;

import com.torlevel.eldanex.transfer.EldanexClient;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class SaveListener implements ActionListener {

	private MessageHistoryPanel panel;

	SaveListener(MessageHistoryPanel view) {
		this.panel = view;
	}

	@Override
	public final void actionPerformed(
			final ActionEvent evt) {

		// Before the first successful search, or when a search found no messages, the click does
		// nothing.
		if (panel.messages == null || panel.messages.isEmpty()) {

			return;

		}

		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Select a directory to save the report");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// Cancelling or closing the chooser ends here without a report.
		if (chooser.showSaveDialog(panel.controller.getFrame()) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		final File directory = chooser.getSelectedFile();

		if (directory != null) {

			try {
				panel.controller.showWaitCursor();
				final File report =
						EldanexClient.writeReport(directory, panel.messages);
				Desktop.getDesktop().browse(report.toURI());
			} catch (final Exception e1) {
				JOptionPane.showMessageDialog(panel.controller.getFrame(), e1
						.getMessage(), "Failed to save report",
						JOptionPane.ERROR_MESSAGE);
			} finally {
			
				// Pairs with the showWaitCursor call above, and runs even when saving or opening the
				// report fails.
				panel.controller.hideWaitCursor();

			}
		}

	}
}
