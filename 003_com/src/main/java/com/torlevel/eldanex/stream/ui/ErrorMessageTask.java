/*
 * Shows an exception's message in an error dialog placed over a SharePanel; SharePanel.handle
 * queues it with SwingUtilities.invokeLater when filtering fails.
 */
package com.torlevel.eldanex.stream.ui;

import javax.swing.JOptionPane;

final class ErrorMessageTask implements Runnable {

	private SharePanel owner;
	private Exception error;
	ErrorMessageTask(SharePanel owner, Exception e) {
		this.owner = owner;
		this.error = e;
	}

	/** {@inheritDoc} */
	@Override
	public final void run() {

		JOptionPane.showMessageDialog(this.owner, this.error.getMessage(), "Error."+1, JOptionPane.ERROR_MESSAGE);
	}

}
