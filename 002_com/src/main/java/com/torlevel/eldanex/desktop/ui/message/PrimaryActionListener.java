/*
 * Connects an action source to the log view of the MessageView fixed when this listener is built.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls MessageView.viewLogs for every action event it receives.
 */
final class PrimaryActionListener implements ActionListener {
	private MessageView panel;
	PrimaryActionListener(MessageView p) {
		super();
		panel = p;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The event is dropped here, because viewLogs takes no arguments.
		this.panel.viewLogs();	
	}

}
