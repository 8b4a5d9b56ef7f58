package com.torlevel.eldanex.model;

import com.torlevel.eldanex.core.PairHandler;

import java.awt.Color;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ButtonFactory {

	/**
	 * Only createButton fills this map; a second button for the same command replaces the earlier
	 * entry.
	 */
	private static Map			buttonsByCommand	= new HashMap();
	
	private static Insets	NO_MARGIN	= new Insets( 0, 0, 0, 0);
	
	/**
	 * Wraps the text in HTML that centers it.
	 */
	public static String wrapHtmlCentered(String text) {
		return new StringBuilder( "<html><div style=\"text-align:center; margin:0;padding:0\">").append(text).append( "</div></html>").toString();
	}

	/**
	 * Returns the button created for the given command, if any.
	 */
	public static JButton getButton(String command) {
		// Returns null for unknown commands, including those of tool buttons, which are never
		// registered here.
		return (JButton)buttonsByCommand.get(command);
	}

	/**
	 * Creates a flat button with the icon above the text and registers it under its command.
	 */
	public static JButton createButton( String name, String iconPath, String command, PairHandler handler) {

		JButton	b	= new JButton( new CommandAction( command, handler));
		b.setContentAreaFilled( false);
		b.setBackground( new Color(255,255,255));
		b.setBorder( null);
		b.setBorderPainted( false);
		b.setOpaque( true);
		

		if (iconPath != null) {
			// The path resolves relative to this class's package unless it starts with a slash.
			b.setIcon( new ImageIcon(ButtonFactory.class.getResource( iconPath)));
		}
		String	name2	= name;
		b.setText( name2);
		b.setFocusable( false);
		// Minimum and preferred sizes share the cached default frame size, so all such buttons get
		// the same footprint.
		b.setMinimumSize( Layouts.getDefaultFrameSize());
		b.setPreferredSize( Layouts.getDefaultFrameSize());
		// Text is centered horizontally below the icon, with the content aligned to the top.
		b.setHorizontalTextPosition( AbstractButton.CENTER);
		b.setVerticalAlignment( AbstractButton.TOP);
		b.setVerticalTextPosition( AbstractButton.BOTTOM);
        b.setMargin( NO_MARGIN);
        b.addMouseListener( new HandCursorListener());
		
		buttonsByCommand.put( command, b);
		return b;
	}

	/**
	 * Creates an icon button with a tool tip.
	 */
	public static JButton createToolButton( String name, String iconPath, String command, String toolTip, boolean isMac, PairHandler handler) {
		
		JButton b = new JButton( new CommandAction( command, handler));
		b.setBackground( new Color(255,255,255));
		b.setIcon( new ImageIcon( ButtonFactory.class.getResource( iconPath)));
		b.setFocusable( false);
		b.setToolTipText( toolTip);
		return b;
	}
}
