/*
 * Each action event that reaches this listener goes straight to quickSetupItemActionPerformed on
 * the MainPanel given to the constructor, with no filtering.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the main panel.
 */
final class ActionDispatchListener implements ActionListener {

	private MainPanel owner;

	ActionDispatchListener(MainPanel panel) {
		owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.quickSetupItemActionPerformed(event);
	}


}
