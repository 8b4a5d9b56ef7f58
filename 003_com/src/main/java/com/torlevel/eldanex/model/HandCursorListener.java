/*
 * Sets ContactLoader's hand cursor on a component when the mouse enters it and its default cursor
 * when the mouse leaves; ButtonFactory.createButton adds one to each button it creates.
 */
package com.torlevel.eldanex.model;

import com.torlevel.eldanex.data.ContactLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HandCursorListener extends MouseAdapter {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseAdapter#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseEntered(MouseEvent e1) {
		super.mouseEntered( e1);
		e1.getComponent().setCursor( ContactLoader.handCursor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseExited(MouseEvent e1) {
		super.mouseExited( e1);
		// Without this reset the hand cursor would stay on the component after the mouse leaves.
		e1.getComponent().setCursor( ContactLoader.defaultCursor);
	}
}
