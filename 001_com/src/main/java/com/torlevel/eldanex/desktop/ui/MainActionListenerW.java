/*
 * Connects any component it is registered on to the transfers-button handler of the MainPanel
 * passed in when the listener is created.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListenerW implements ActionListener {
	private MainPanel frame;

	MainActionListenerW(final MainPanel aFrame) {
		this.frame = aFrame;
	}

	/**
	 * Forwards the action event unchanged to MainPanel.transfersButtonClicked.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		this.frame.transfersButtonClicked(evt);
	}
}
