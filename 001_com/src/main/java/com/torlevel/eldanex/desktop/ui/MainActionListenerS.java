/*
 * Routes every action event from the components it is registered on to the new-button handler of
 * the one MainPanel given at construction.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListenerS implements ActionListener {
	private MainPanel frame;

	MainActionListenerS(final MainPanel aFrame) {
		this.frame = aFrame;
	}

	/**
	 * Forwards the action event unchanged to MainPanel.newButtonClicked.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		this.frame.newButtonClicked(evt);
	}
}
