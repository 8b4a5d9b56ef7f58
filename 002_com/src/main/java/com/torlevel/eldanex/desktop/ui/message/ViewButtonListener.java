/*
 * Opens the row's message through openMessage when the view button is pressed, the same as a
 * double-click.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewButtonListener implements ActionListener {
	private MessageRowPanel rowPanel;

	ViewButtonListener(MessageRowPanel rowPanel) {
		this.rowPanel = rowPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		rowPanel.openMessage();
	}
}
