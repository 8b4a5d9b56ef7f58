package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListenerY implements ActionListener {
	private MainFrame frame;

	MainActionListenerY(final MainFrame aFrame) {
		this.frame = aFrame;
	}

	/**
	 * Forwards the action event unchanged to MainFrame.access$2700.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		MainFrame.access$2700(this.frame, evt);
	}
}
