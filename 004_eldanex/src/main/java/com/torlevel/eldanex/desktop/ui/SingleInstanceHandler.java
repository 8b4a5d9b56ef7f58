/*
 * Receives the JNLP notice that the program was launched again and hands it to AlreadyRunningTask
 * on the Swing thread; the launch arguments are ignored.
 */
package com.torlevel.eldanex.desktop.ui;

import javax.jnlp.SingleInstanceListener;
import javax.swing.SwingUtilities;

final class SingleInstanceHandler implements SingleInstanceListener {

	final MainWindow panel;

	SingleInstanceHandler(final MainWindow window) {
		panel = window;
	}

	public final void newActivation(final String[] arg0) {
		SwingUtilities.invokeLater(new AlreadyRunningTask(this));
	}

}
