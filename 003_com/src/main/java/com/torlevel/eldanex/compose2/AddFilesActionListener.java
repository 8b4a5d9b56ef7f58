/*
 * Holds the AttachmentPanel given at construction and hands each action event, unchanged, to its
 * browseForFiles method. It keeps no other state.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes add-files clicks to AttachmentPanel.browseForFiles.
 */
final class AddFilesActionListener implements ActionListener {
	private AttachmentPanel actions;

	AddFilesActionListener(final AttachmentPanel panel) {
		actions = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent evt) {
		actions.browseForFiles(evt);
	}
}
