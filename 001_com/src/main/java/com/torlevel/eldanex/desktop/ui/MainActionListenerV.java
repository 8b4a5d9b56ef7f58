/*
 * Binds the contacts-button handler of a single MainPanel, fixed at construction, to the
 * ActionListener interface so a component can trigger it.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListenerV implements ActionListener {
	private MainPanel frame;

	MainActionListenerV(final MainPanel aFrame) {
		this.frame = aFrame;
	}

	/**
	 * Forwards the action event unchanged to MainPanel.contactsButtonClicked.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		this.frame.contactsButtonClicked(evt);
	}
}
