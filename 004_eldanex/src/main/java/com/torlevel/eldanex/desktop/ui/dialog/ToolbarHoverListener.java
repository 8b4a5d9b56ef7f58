/*
 * Keeps a row's hovered flag true while the mouse is over its toolbar. An exit whose point is
 * still inside the toolbar's bounds, such as moving onto a button, leaves the flag set.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ToolbarHoverListener extends MouseAdapter {

	private MessageItemPanel panel;
	
	ToolbarHoverListener(MessageItemPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void mouseEntered(MouseEvent e) {
		panel.hovered.set(true);
		e.consume();
	}
	
	@Override
	public final void mouseExited(MouseEvent e) {
		if (!panel.toolBar.contains(e.getPoint())) {
			panel.hovered.set(false);
		}
		e.consume();
	}

}
