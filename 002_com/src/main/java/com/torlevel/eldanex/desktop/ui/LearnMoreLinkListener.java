package com.torlevel.eldanex.desktop.ui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Learn more listener
 * 
 */
final class LearnMoreLinkListener extends MouseAdapter {

	private WelcomePanel panel;

	LearnMoreLinkListener(WelcomePanel panel){
		this.panel = panel;
	}

	/**
	 * Launches "Learn More" web site
	 * 
	 * @see MouseAdapter#mouseClicked(MouseEvent)
	 */
	@Override
	public final void mouseClicked(MouseEvent evt) {
		try { 
			Desktop.getDesktop().browse(URI.create("http://www.sharing-app.example/help"));
		}
		catch (Exception e) { 
			JOptionPane.showMessageDialog(this.panel, "Failed to open browser. Please visit http://www.sharing-app.example.");
		}
	}

	/**
	 * Changes cursor on mouse enter
	 * 
	 * @see MouseAdapter#mouseEntered(MouseEvent)
	 */
	@Override
	public final void mouseEntered(MouseEvent evt) {
		this.panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Changes cursor on mouse exit
	 * 
	 * @see MouseAdapter#mouseExited(MouseEvent)
	 */
	@Override
	public final void mouseExited(MouseEvent evt) {
		this.panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
