package com.torlevel.eldanex.desktop.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JDesktopPane;

/**
 * Desktop pane that resizes itself to its internal frames when placed in a scroll pane.
 * 
 */
public final class ScrollingDesktopPane extends JDesktopPane {
	private ScrollingDesktopManager manager;
	
	public ScrollingDesktopPane(){
		super();
		this.manager = new ScrollingDesktopManager(this);
		this.setDesktopManager(this.manager);
		this.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		this.setBackground(Color.WHITE);
	}
	
	@Override
	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		this.refreshScrollBounds();
	}

	@Override
	public final void remove(final Component c) {
		super.remove(c);
		this.refreshScrollBounds();
	}

	/**
	 * Resizes the desktop once it is shown inside a parent.
	 */
	private void refreshScrollBounds() {
		if (this.getParent() != null && this.isVisible()) {
			this.manager.resizeDesktop();
		}
	}

}
