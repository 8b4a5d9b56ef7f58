package com.torlevel.eldanex.account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts a send and receive run when the toolbar button is clicked.
 */
final class SendReceiveListener implements ActionListener {

	/** The panel. */
	private AccountsPanel panel;

	/**
	 * Instantiates a new send receive listener.
	 *
	 * @param panel the panel
	 */
	SendReceiveListener(AccountsPanel panel) {
		this.panel = panel;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent event) {
		// Repeated clicks during a run are ignored, because sendReceive checks its busy flag.
		this.panel.sendReceive();
	}
}
