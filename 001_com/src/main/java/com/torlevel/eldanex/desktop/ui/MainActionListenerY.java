/*
 * An action listener bound to one MainPanel at construction; clicking a registered component runs
 * that panel's reports-button handler with the same event.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListenerY implements ActionListener {
	private MainPanel frame;

	MainActionListenerY(final MainPanel aFrame) {
		this.frame = aFrame;
	}

	/**
	 * Forwards the action event unchanged to MainPanel.reportsButtonClicked.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		this.frame.reportsButtonClicked(evt);
	}
}
