/*
 * Brings the owner's mainFrame back from the minimized state and to the front, ignoring any
 * exception thrown along the way.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RestoreWindowAction extends AbstractAction {
	private MainPanel owner;

	RestoreWindowAction(MainPanel mp) {
		owner = mp;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		try {
			// clear the iconified bit and bring the frame to the front
			int state = owner.mainFrame.getExtendedState();
			// Masking only ICONIFIED keeps the other state bits: MAXIMIZED_BOTH|ICONIFIED becomes
			// MAXIMIZED_BOTH, so a maximized window comes back maximized.
			state = state & ~Frame.ICONIFIED;
			owner.mainFrame.setExtendedState(state);
			owner.mainFrame.setVisible(true);
			owner.mainFrame.toFront();
			owner.mainFrame.requestFocus();
		} catch (Exception bex) {}
	}
}
