/*
 * Swing action that stores its name under the ACTION key; when fired, it passes that name and
 * whatever is stored under DATA, possibly null, to MainPanel.setProperty.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class MenuAction extends AbstractAction {

	private MainPanel panel;

	public MenuAction(MainPanel panel, String actionName) {
		
		super();
				
		this.panel = panel;
		
        this.putValue("ACTION", actionName);
	
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		this.panel.setProperty(this.getValue("ACTION").toString(), this.getValue("DATA"));
				
	}

	
	
}
