package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListenerV implements ActionListener {
	private MainFrame frame;

	MainActionListenerV(final MainFrame aFrame) {
		this.frame = aFrame;
	}

	/**
	 * Forwards the action event unchanged to MainFrame.access$2400.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		MainFrame.access$2400(this.frame, evt);
	}
}
