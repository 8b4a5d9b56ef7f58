package com.torlevel.eldanex.model;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Shared mouse listener that notifies {@link HoverAware} components
 * when the mouse enters or leaves them.
 */
public final class HoverTracker extends MouseAdapter {

	public static HoverTracker getInstance() {
		return INSTANCE;
	}
	
	private static final HoverTracker		INSTANCE	= new HoverTracker();
	
	/**
	 * Kept from the last enter event so the exit handler notifies the same component.
	 */
	private JComponent	hoveredComponent;

	/* (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseEntered(MouseEvent e) {
		Object o = e.getSource();
		try {
			hoveredComponent	= JComponent.class.cast( o);
			// A source that is not HoverAware is tried through its direct parent. Any cast failure
			// is swallowed, so no hover is reported.
			if (!(hoveredComponent instanceof HoverAware)) {
				hoveredComponent	= (JComponent)hoveredComponent.getParent();
			}
			HoverAware ha	= HoverAware.class.cast( hoveredComponent);
			ha.hoverEntered();
		} catch (Exception e1) {
			/** Really nothing to do here but return silently. */
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseExited(MouseEvent e) {
		Object o = e.getSource();
		JComponent	c	= JComponent.class.cast( o);
		if (hoveredComponent != null) {
			// No hoverExited is sent while the event point lies within hoveredComponent as tested
			// by contains.
			if (hoveredComponent.contains( e.getPoint())) {
				return;
			}
		}
		try {
			HoverAware ha	= HoverAware.class.cast( hoveredComponent);
			ha.hoverExited();
		} catch (Exception e1) {
		}
	}
}
