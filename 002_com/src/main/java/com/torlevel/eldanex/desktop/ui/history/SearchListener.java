/*
 * Runs the panel's search when the search button is pressed, reloading the table for the current
 * direction, contact and dates.
 */
package com.torlevel.eldanex.desktop.ui.history;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchListener implements ActionListener {

	private MessageHistoryPanel panel;

	SearchListener(MessageHistoryPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(
			final ActionEvent arg0) {
		panel.search();
	}
	
}
