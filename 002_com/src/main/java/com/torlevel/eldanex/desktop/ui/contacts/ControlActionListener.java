/*
 * Turns a Swing action callback into a call on the GroupPanel given at construction.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event it receives to GroupPanel.removeGroupButtonActionPerformed.
 */
final class ControlActionListener implements ActionListener {
	private GroupPanel panel;
	ControlActionListener(GroupPanel p) {
		super();
		panel = p;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The event reaches the panel exactly as received, with no filtering on its source or
		// command here.
		this.panel.removeGroupButtonActionPerformed(e);	
	}

}
