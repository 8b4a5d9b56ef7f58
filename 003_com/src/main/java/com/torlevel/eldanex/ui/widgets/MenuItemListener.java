/*
 * Forwards each action event on its ServiceMenuItem to ServiceMenuItem.loadService for that same
 * item.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MenuItemListener implements ActionListener {

	private ServiceMenuItem item;

	MenuItemListener(ServiceMenuItem item, MainPanel panel) {
		
		this.item = item;
		
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		ServiceMenuItem.loadService(this.item);
		
	}
	
}
