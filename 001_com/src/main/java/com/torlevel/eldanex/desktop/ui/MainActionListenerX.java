package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListenerX implements ActionListener {
	private MainFrame frame;

	MainActionListenerX(final MainFrame aFrame) {
		this.frame = aFrame;
	}

	/**
	 * Forwards the action event unchanged to MainFrame.access$2600.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		MainFrame.access$2600(this.frame, evt);
	}
}
