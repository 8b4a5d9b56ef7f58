/*
 * On a close request, hides the MainPanel before calling its shutdown, so the window disappears
 * before shutdown does its work.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowAdapter extends WindowAdapter {
	private MainPanel frame;

	MainWindowAdapter(final MainPanel anInstance) {
		this.frame = anInstance;
	}

	public final void windowClosing(final WindowEvent windowEvent) {
		this.frame.setVisible(false);
		this.frame.shutdown();
	}
}
