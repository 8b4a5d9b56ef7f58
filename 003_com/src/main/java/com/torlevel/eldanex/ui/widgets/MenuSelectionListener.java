/*
 * Only menuSelected does anything, passing the event to toursMenuMenuSelected. Cancel and deselect
 * are empty, so closing a menu calls nothing on the panel.
 */
package com.torlevel.eldanex.ui.widgets;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 *	Forwards menu selection to the main panel.
 */
final class MenuSelectionListener implements MenuListener {

	private MainPanel owner;

	MenuSelectionListener(MainPanel p) {
		owner = p;
	}

	@Override
	public final void menuCanceled(MenuEvent event) {
	}

	@Override
	public final void menuDeselected(MenuEvent event) {
	}

	@Override
	public final void menuSelected(MenuEvent event) {
		owner.toursMenuMenuSelected(event);
	}


}
