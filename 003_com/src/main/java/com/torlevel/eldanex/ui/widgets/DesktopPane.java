/*
 * Wraps JDesktopPane with a ScrollDesktopManager so that its size follows its internal frames.
 * Outline drag mode moves a frame only on release, and that is when the manager resizes the
 * desktop.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JDesktopPane;

/**
 * A desktop pane that can contain 
 * child internal frames.
 * 
 */
@SuppressWarnings("serial")
public final class DesktopPane extends JDesktopPane
{
	private ScrollDesktopManager desktopManager;
	
	public DesktopPane() 
	{
		desktopManager = new ScrollDesktopManager(this);
		setDesktopManager(desktopManager);
		setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		setBackground(Color.WHITE);
	}

	@Override 
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		refreshLayout();
	}

	@Override 
	public void remove(Component component)
	{
		super.remove(component);
		refreshLayout();
	}

	private void refreshLayout()
	{
		// Skipped while the pane is unattached or hidden, which includes construction, when no
		// parent exists yet.
		if(getParent() != null && isVisible()) 
			desktopManager.updateDesktopSize();
	}
}
