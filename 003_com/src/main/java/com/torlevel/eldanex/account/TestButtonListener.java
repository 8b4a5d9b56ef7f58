/*
 * Runs the panel's connection test when the toolbar save button is clicked; an Exception from
 * starting it is dropped.
 */
package com.torlevel.eldanex.account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final
class TestButtonListener implements ActionListener {
	private EmailAccountPanel panel;

	TestButtonListener(EmailAccountPanel panel) {
		this.panel = panel;
	}

	@Override
	public final
	void actionPerformed(ActionEvent evt) {
		try {
			panel.runTest();
		}
		catch(Exception e) {}
	}
}
