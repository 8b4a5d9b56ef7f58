/*
 * Keeps a desktop pane that sits inside a scroll pane large enough to enclose all its internal
 * frames, so a frame moved or resized past the visible edge can be reached by scrolling. When a
 * drag or resize ends, the default handling runs first. The desktop's minimum, maximum and
 * preferred sizes are then recomputed, and the enclosing scroll pane is revalidated.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * To adjust the desktop's width and height dynamically
 * 
 */
final class ScrollingDesktopManager extends DefaultDesktopManager {
	private ScrollingDesktopPane desktop;

	public ScrollingDesktopManager(final ScrollingDesktopPane scrollingDesktopPane){
		super();
		this.desktop = scrollingDesktopPane;
	}

	@Override
	public final void endResizingFrame(final JComponent jc) {
		// The default handling runs first so that the frame's final bounds are in place before
		// they are measured.
		super.endResizingFrame(jc);
		this.resizeDesktop();       
	}

	@Override
	public final void endDraggingFrame(final JComponent jc) {
		super.endDraggingFrame(jc);
		this.resizeDesktop();
	}

	/**
	 * Finds the scroll pane
	 * 
	 * @return
	 */
	private JScrollPane findScrollPane() {
		JScrollPane scrollPane = null;

		// The scroll pane is found by walking up two parents, from desktop to viewport to scroll
		// pane. Any other nesting yields null, and resizeDesktop then does nothing.
		if (this.desktop.getParent() instanceof JViewport) {
			JViewport viewPort = (JViewport)this.desktop.getParent();

			if (viewPort.getParent() instanceof JScrollPane) {
				scrollPane = (JScrollPane)viewPort.getParent();
			}
		}
		return scrollPane;
	}

	/**
	 * Sizes the desktop to enclose all internal frames, filling at least the visible area of the scroll pane.
	 */
	protected final void resizeDesktop() {
		int x = 0;
		int y = 0;
		JScrollPane scrollPane = this.findScrollPane();
		Insets insets = (scrollPane == null || scrollPane.getBorder() == null) ? new Insets(0,0,0,0) : this.findScrollPane().getBorder().getBorderInsets(this.findScrollPane());
		if (scrollPane != null) {
			JInternalFrame allFrames[] = this.desktop.getAllFrames();        
			// x and y start at 0 and end as the furthest right and bottom frame edges. With no
			// frames, both stay 0.
			for (int i = 0; i < allFrames.length; i++) {
				if (allFrames[i].getX() + allFrames[i].getWidth() > x)
					x = allFrames[i].getX() + allFrames[i].getWidth();
				if (allFrames[i].getY() + allFrames[i].getHeight() > y)
					y = allFrames[i].getY() + allFrames[i].getHeight();
			}            
			Dimension d = scrollPane.getVisibleRect().getSize();
			if (scrollPane.getBorder() != null) {
				d.setSize(d.getWidth() - insets.left - insets.right, d.getHeight() - insets.top - insets.bottom);
			}

			// Example: a visible width of 500 with border insets of 2 left and 2 right gives 496.
			// If the frames reach only 300, the width becomes 476. If they reach 700, the width
			// stays 700, so the scroll bars can reach the far frame.
			if (x <= d.getWidth())
				x = ((int) d.getWidth()) - 20;
			if (y <= d.getHeight())
				y = ((int) d.getHeight()) - 20;

			Dimension desktopSize = new Dimension(x, y);
			this.desktop.setMinimumSize(desktopSize);
			this.desktop.setMaximumSize(desktopSize);
			this.desktop.setPreferredSize(desktopSize);
			scrollPane.invalidate();
			scrollPane.validate();
		}
	}

}
