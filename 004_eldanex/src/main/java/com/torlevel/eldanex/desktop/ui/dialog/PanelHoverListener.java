/*
 * Shows a row's toolbar when the mouse enters the row, after first hiding the toolbar of the row
 * that MessageItemPanel.hoveredPanel points to. On exit it hides the toolbar and clears
 * hoveredPanel, unless the row's hovered flag says the mouse is over the toolbar.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PanelHoverListener extends MouseAdapter {

	private MessageItemPanel panel;
	private MessageItemPanel target;
	
	public PanelHoverListener(MessageItemPanel panel, MessageItemPanel target) {
		this.panel = panel;
		this.target = target;
	}
	
	@Override
	public final void mouseEntered(MouseEvent e) {
		if (MessageItemPanel.hoveredPanel != null) {
			MessageItemPanel.hoveredPanel.toolBar.setVisible(false);
		}
		MessageItemPanel.hoveredPanel = target;
		panel.toolBar.setVisible(true);
		e.consume();
	}
	
	@Override
	public final void mouseExited(MouseEvent e) {
		if (!panel.hovered.get()) {
			panel.toolBar.setVisible(false);
			MessageItemPanel.hoveredPanel = null;
		}
		e.consume();
	}

}
