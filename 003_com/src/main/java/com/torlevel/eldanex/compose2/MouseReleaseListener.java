/*
 * Forwards each mouse release on a summary panel, or on its icon or subject, to loadDetails, which
 * ignores it while another load runs.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

//Loads the message when the panel is clicked.
final class MouseReleaseListener extends MouseAdapter {
	
	private MessageSummaryPanel owner;
	
	MouseReleaseListener(MessageSummaryPanel panel) {
		super();
		
		this.owner = panel;
	}

    @Override
    public final void mouseReleased(MouseEvent e) {
    	this.owner.loadDetails();
    }    
}
