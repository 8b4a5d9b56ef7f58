/*
 * Connects a component's action events to the exit handler of the MainPanel passed at
 * construction; any exit logic lives in that panel.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListenerZ implements ActionListener {
	private MainPanel frame;

	MainActionListenerZ(final MainPanel aFrame) {
		this.frame = aFrame;
	}

	/**
	 * Forwards the action event unchanged to MainPanel.exitButtonClicked.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		this.frame.exitButtonClicked(evt);
	}
}
