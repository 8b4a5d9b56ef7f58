/*
 * Lets a button drive the settings handler of one MainPanel; the panel is set at construction, and
 * each event goes straight through to it.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListenerX implements ActionListener {
	private MainPanel frame;

	MainActionListenerX(final MainPanel aFrame) {
		this.frame = aFrame;
	}

	/**
	 * Forwards the action event unchanged to MainPanel.settingsButtonClicked.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		this.frame.settingsButtonClicked(evt);
	}
}
