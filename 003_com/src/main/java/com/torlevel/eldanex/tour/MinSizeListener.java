package com.torlevel.eldanex.tour;

import java.awt.Dimension;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

/**
 * Raises the panel's minimum size to at least its preferred size whenever a
 * component is added.
 */
final class MinSizeListener implements ContainerListener {
	@Override
	public final void componentAdded(ContainerEvent evt) {
		// The listener is attached to the content panel but sizes the whole view. Each dimension
		// takes the larger of the current and preferred size: 400x300 current with 500x200
		// preferred gives 500x300.
		Dimension size = panel.getSize();
		Dimension pref = panel.getPreferredSize();
		Dimension min = new Dimension(size);
		min.width = Math.max(size.width, pref.width);
		min.height = Math.max(size.height, pref.height);
		panel.setMinimumSize(min);
	}

	@Override
	public final void componentRemoved(ContainerEvent evt) {
		// do nothing, this panel's minimum size only grows
	}

	private TourViewPanel panel;

	MinSizeListener(TourViewPanel panel) {
		this.panel = panel;
	}
}
