/*
 * Connects an action source to the forward step of the MessageView fixed when this listener is
 * built.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls MessageView.forward for every action event it receives.
 */
final class TertiaryActionListener implements ActionListener {
	private MessageView panel;
	TertiaryActionListener(MessageView p) {
		super();
		panel = p;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The event is dropped here, because forward takes no arguments.
		this.panel.forward();	
	}

}
