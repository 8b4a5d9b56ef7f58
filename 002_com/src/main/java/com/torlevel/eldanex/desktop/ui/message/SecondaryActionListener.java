package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event it receives to MessageView's doSecondaryAction.
 */
final class SecondaryActionListener implements ActionListener {
	private MessageView panel;
	SecondaryActionListener(MessageView p) {
		super();
		panel = p;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.panel.reply();	
	}

}
