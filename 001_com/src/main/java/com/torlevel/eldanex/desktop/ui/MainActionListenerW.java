package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListenerW implements ActionListener {
	private MainFrame frame;

	MainActionListenerW(final MainFrame aFrame) {
		this.frame = aFrame;
	}

	/**
	 * Forwards the action event unchanged to MainFrame.access$2500.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		MainFrame.access$2500(this.frame, evt);
	}
}
