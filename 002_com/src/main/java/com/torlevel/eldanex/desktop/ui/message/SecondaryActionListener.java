/*
 * Connects an action source to the reply step of the MessageView fixed when this listener is
 * built.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls MessageView.reply for every action event it receives.
 */
final class SecondaryActionListener implements ActionListener {
	private MessageView panel;
	SecondaryActionListener(MessageView p) {
		super();
		panel = p;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The event is dropped here, because reply takes no arguments.
		this.panel.reply();	
	}

}
