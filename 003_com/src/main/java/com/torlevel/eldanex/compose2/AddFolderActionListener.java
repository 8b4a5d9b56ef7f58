/*
 * Passes each action event, unchanged, to the AttachmentPanel's addFolderButtonActionPerformed.
 * Its only state is the panel reference given at construction.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddFolderActionListener implements ActionListener {
	private AttachmentPanel actions;

	AddFolderActionListener(final AttachmentPanel panel) {
		actions = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent evt) {
		actions.addFolderButtonActionPerformed(evt);
	}
}
