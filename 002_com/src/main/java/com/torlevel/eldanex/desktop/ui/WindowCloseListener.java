/*
 * Passes each window-closing event to owner.closeWindow(event), so ConfirmDialog decides what
 * closing does.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
	private ConfirmDialog owner;

	WindowCloseListener(ConfirmDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void windowClosing(WindowEvent event) 
	{
		owner.closeWindow(event);
	}
}
