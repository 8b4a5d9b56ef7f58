package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Lays the list out again when its content panel is resized.
 */

final class ResizeRelayoutListener  
extends ComponentAdapter
{
	
	private VerticalListScrollPane scrollPane;
	
	ResizeRelayoutListener(final VerticalListScrollPane pane){
		super();
		this.scrollPane=pane;
	}
	
	/**
	 * Relayouts on every content resize; the pane's own flag stops nested runs.
	 */
	@Override
	public final void componentResized(final ComponentEvent event){
		scrollPane.relayout();
		super.componentResized(event);
	}
}
