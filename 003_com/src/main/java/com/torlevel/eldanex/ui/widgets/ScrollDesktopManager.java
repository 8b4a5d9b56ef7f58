/*
 * Keeps a DesktopPane's size matched to the area its internal frames cover, so that an enclosing
 * JScrollPane can scroll to any frame. The size is recomputed when a drag or resize ends.
 * DesktopPane also triggers it after its bounds change or a child is removed. The work happens
 * only when the pane is the view of a JViewport inside a JScrollPane.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

final class ScrollDesktopManager extends DefaultDesktopManager
{
	private DesktopPane desktop;
	
	public ScrollDesktopManager(DesktopPane desktop) 
	{
		this.desktop = desktop;
	}

	@Override public void endResizingFrame(JComponent f)
	{
		super.endResizingFrame(f);
		updateDesktopSize();
	}

	@Override public void endDraggingFrame(JComponent f)
	{
		super.endDraggingFrame(f);
		updateDesktopSize();
	}

	private JScrollPane findScrollPane()
	{
		// Returns null when the desktop is not a scroll pane's view; updateDesktopSize then
		// changes nothing.
		if(desktop.getParent() instanceof JViewport) 
		{
			JViewport viewPort = (JViewport)desktop.getParent();
			if(viewPort.getParent() instanceof JScrollPane)
				return (JScrollPane)viewPort.getParent();
		}
		return null;
	}

	// Sizes the desktop to cover all internal frames so the enclosing scroll pane can reach them.
	protected void updateDesktopSize()
	{
		int w = 0, h = 0;
		JScrollPane scrollPane = findScrollPane();
		Insets scrollInsets = getScrollPaneInsets();

		if(scrollPane != null)
		{
			JInternalFrame[] allFrames = desktop.getAllFrames();
			// w and h become the furthest right and bottom frame edges. Example: frames at (10,10)
			// sized 200x100 and at (300,50) sized 100x100 give w=400 and h=150.
			for(int i = 0; i < allFrames.length; i++)
			{
				if(allFrames[i].getX() + allFrames[i].getWidth() > w)
					w = allFrames[i].getX() + allFrames[i].getWidth();
				if(allFrames[i].getY() + allFrames[i].getHeight() > h)
					h = allFrames[i].getY() + allFrames[i].getHeight();
			}
			Dimension minSize = scrollPane.getVisibleRect().getSize();
			if(scrollPane.getBorder() != null)
			{
				minSize.setSize(minSize.getWidth()-scrollInsets.left-scrollInsets.right,
						minSize.getHeight()-scrollInsets.top-scrollInsets.bottom);
			}
			// If the frames fit, the size falls back to the visible area less 20. Example: a
			// 600x400 visible area with 1-pixel border insets gives 598x398, so w=400 becomes 578
			// and h=150 becomes 378. A frame edge at 700 keeps w=700, wider than the view.
			if(w <= minSize.getWidth())
				w = (int)minSize.getWidth()-20;
			if(h <= minSize.getHeight())
				h = (int)minSize.getHeight()-20;

			Dimension desktopSize = new Dimension(w, h);
			desktop.setMinimumSize(desktopSize);
			desktop.setMaximumSize(desktopSize);
			desktop.setPreferredSize(desktopSize);

			// Puts the new size into effect now rather than at a later layout pass.
			scrollPane.invalidate();
			scrollPane.validate();
		}
	}

	protected Insets getScrollPaneInsets()
	{
		JScrollPane scrollPane = findScrollPane();
		if(scrollPane == null || scrollPane.getBorder() == null) return new Insets(0,0,0,0);
		return findScrollPane().getBorder().getBorderInsets(findScrollPane());
	}
}
