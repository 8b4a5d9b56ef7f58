package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseActionListener implements ActionListener {
	private MainPanel frame;

	CloseActionListener(final MainPanel aFrame) {
		this.frame = aFrame;
	}

	/**
	 * Shuts down only when confirmLogout returns true. Otherwise the frame stays open.
	 */
	public final void actionPerformed(final ActionEvent arg0) {
		if (this.frame.confirmLogout()) {
			this.frame.shutdown();
		}
	}
}
