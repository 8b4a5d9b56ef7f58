/*
 * On a mouse click, restores host.frame from its minimized state, makes it visible, brings it to
 * the front and requests focus. Other extended-state bits are kept, and any exception from these
 * calls is ignored.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

final class RestoreWindowListener extends MouseAdapter {
	private MainPanel host;

	RestoreWindowListener(MainPanel host)
	{
		this.host = host;
	}

    @Override
    public final void mouseClicked(MouseEvent event)
    {
    	try
    	{
    		// Clear the iconified bit and bring the frame to the front
    		int normal = host.frame.getExtendedState() & ~JFrame.ICONIFIED;
    		// For example, a frame in ICONIFIED | MAXIMIZED_BOTH comes back as MAXIMIZED_BOTH.
    		host.frame.setExtendedState(normal);
    		host.frame.setVisible(true);
    		host.frame.toFront();
    		host.frame.requestFocus();
    	}
    	catch(Exception e)
    	{}
    }

    @Override
    public final void mouseMoved(MouseEvent e) { }
    
    @Override
    public final void mouseEntered(MouseEvent e) { super.mouseEntered(e); } 
}
