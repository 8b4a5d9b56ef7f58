package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListenerS implements ActionListener {
	private MainFrame frame;

	MainActionListenerS(final MainFrame aFrame) {
		this.frame = aFrame;
	}

	/**
	 * Forwards the action event unchanged to MainFrame.access$2300.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		MainFrame.access$2300(this.frame, evt);
	}
}
