/*
 * Holds the AttachmentPanel given at construction. The event is ignored, and removeChecked takes
 * no arguments, so the result depends only on the panel's own state.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes remove clicks to AttachmentPanel.removeChecked.
 */
final class RemoveFilesActionListener implements ActionListener {
	private AttachmentPanel actions;

	RemoveFilesActionListener(final AttachmentPanel panel) {
		actions = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent evt) {
		actions.removeChecked();
	}
}
