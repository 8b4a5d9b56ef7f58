package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListenerZ implements ActionListener {
	private MainFrame frame;

	MainActionListenerZ(final MainFrame aFrame) {
		this.frame = aFrame;
	}

	/**
	 * Forwards the action event unchanged to MainFrame.access$2800.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		MainFrame.access$2800(this.frame, evt);
	}
}
