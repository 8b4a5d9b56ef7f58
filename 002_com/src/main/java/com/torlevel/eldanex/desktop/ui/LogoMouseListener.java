/*
 * Opens the public site in the system browser when the logo is clicked, and shows a hand cursor
 * over the welcome panel while the pointer is on the logo.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * logo click listener
 * 
 */
final class LogoMouseListener extends MouseAdapter {

	private WelcomePanel panel;

	LogoMouseListener(WelcomePanel panel){
		this.panel = panel;
	}

	/**
	 *  Launch browser on mouse click
	 * 
	 */
	@Override
	public final void mouseClicked(MouseEvent evt) {
		// Any failure from Desktop, such as an unsupported platform or no default browser, lands
		// in the catch, and a message dialog shown over the panel asks the user to visit the site
		// by hand.
		try {
			Desktop.getDesktop().browse(URI.create("http://www.sharing-app.example"));
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this.panel, "Failed to open browser. Please visit http://www.sharing-app.example.");
		}
	}

	/**
	 * @see MouseAdapter#mouseEntered(MouseEvent)
	 */
	@Override
	public final void mouseEntered(MouseEvent evt) {
		// The cursor belongs to the whole welcome panel, not the logo label, so mouseExited must
		// put the default cursor back.
		panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/**
	 * @see MouseAdapter#mouseExited(MouseEvent)
	 */
	@Override
	public final void mouseExited(MouseEvent evt) {
		panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
