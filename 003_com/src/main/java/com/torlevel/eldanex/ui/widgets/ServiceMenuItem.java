/*
 * Menu item carrying one service's parameter map. The description entry becomes its tooltip.
 * Selecting the item runs loadService, which reads name and title and builds a TourLauncher on the
 * panel; loading errors are swallowed.
 */
package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.ui.widgets.launcher.TourLauncher;

import java.util.Map;

import javax.swing.JMenuItem;

final class ServiceMenuItem extends JMenuItem {

	
	Map params;
	MainPanel panel;

	public ServiceMenuItem(MainPanel panel, Map params) {
	
		super();
		
		this.panel = panel;
		this.params = params;
		
		// params must not be null, since it is read here in the constructor.
		this.setToolTipText((String)params.get("description"));
		
		// Add action listener
		this.addActionListener(new MenuItemListener(this, panel));
		
		
	}	
	
	static void loadService(ServiceMenuItem item) {
		
		try {
		
			final MainPanel panel = item.panel;
			final String serviceName = (String)item.params.get("name");
			final String title =  (String)item.params.get("title");
			item.params.get("description");
		
			// Load service
			new TourLauncher(panel, serviceName, title, new ServiceCallback(item));
			
		} catch (Exception e) {}
		
	}
	
}
