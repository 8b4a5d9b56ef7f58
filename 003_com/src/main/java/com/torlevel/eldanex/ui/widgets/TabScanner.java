/*
 * Walks every tab of the panel's tab pane, reading the tab count once, and casts each tab
 * component that is a Marker into a local variable.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.Component;

final class TabScanner implements Runnable {

	
	private MainPanel panel;

	TabScanner(MainPanel panel) {
			
		this.panel = panel;
		
	}

	@Override
	public final void run() {

		
		final int count = this.panel.tabs.getTabCount();
		Component c;
		
		for (int i=0; i < count; i++) {
			
			c = this.panel.tabs.getComponentAt(i);
			
			if (c instanceof Marker) {
			
				c =  (Component) (Marker.class).cast(c);
				
				
			}
			
		}
		
		
	}

	
}
