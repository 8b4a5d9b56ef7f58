/*
 * Shows a button's border while the pointer is over it and hides it again when the pointer leaves,
 * ignoring events from components that are not AbstractButtons.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/**
 * Adds a border to buttons on hover
 */

final class HoverBorderListener 
extends MouseAdapter{
	
	@Override
	public final void mouseEntered(final MouseEvent me){
		final Component comp;
		// Only the painted flag changes, so the border itself must already be set on the button.
		if((comp=me.getComponent()) instanceof AbstractButton){
			final AbstractButton button;
			(button=(AbstractButton)comp).setBorderPainted(true);
		}
	}
	
	@Override
	public final void mouseExited(final MouseEvent me){
		final Component comp;
		if((comp=me.getComponent()) instanceof AbstractButton){
			final AbstractButton button;
			(button=(AbstractButton)comp).setBorderPainted(false);
		}
	}
			
}
