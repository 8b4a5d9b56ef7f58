package com.torlevel.eldanex.ui.editor;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

/**
 * Implementation of a content/context menu. Allows easy access 
 * to copy and paste selected text from the clipboard.
 * 
 * @see MouseAdapter
 */
public final class ContextMenuListener extends MouseAdapter {
	HtmlEditorPanel editor;

	/**
	 * Menu pop up.
	 * @see JPopupMenu
	 */
	private JPopupMenu popupMenu = new JPopupMenu();

	
	/**
	 * Constructor. Creates a new menu listener instance 
	 * applied to the supplied editor.
	 * 
	 * @param editor
	 */
	public ContextMenuListener(HtmlEditorPanel editor) {
		this.editor = editor;
		
		// Listener for copy/paste menu actions:
		ClipboardActionListener clipBoardActionListener = new ClipboardActionListener(this);

	    // Copy menu item:
		JMenuItem menuItem = new JMenuItem("Copy");
		menuItem.setHorizontalTextPosition(SwingConstants.RIGHT);
		popupMenu.add(menuItem);
		// Both items share one listener, which tells them apart by their label text. Renaming
		// "Copy" or "Paste" therefore changes what they do.
		menuItem.addActionListener(clipBoardActionListener);
		
	    // Paste menu item:
		menuItem = new JMenuItem("Paste");
		menuItem.setHorizontalTextPosition(SwingConstants.RIGHT);
		popupMenu.add(menuItem);
		menuItem.addActionListener(clipBoardActionListener);
	}

	/**
	 * Displays the handler popup menu just above
	 * the mouse pointer on a right button click.
	 * 
	 * @see MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseClicked(MouseEvent event) {

		// This is an exact comparison, so a right click with Shift or another modifier held does
		// not open the menu.
		if (event.getModifiers() == InputEvent.BUTTON3_MASK) {
			
			// Only text panes get the menu.
			if (!(event.getSource() instanceof JTextPane)) {
				return;
			}	
			
			// Capture input focus:
			editor.textPane.requestFocus();
		    int x;
			// Handle right edge clipping:
			if ((x = event.getX()) > 500) {
				x -= popupMenu.getSize().width;
			}		
			
			// Display popup message menu:
			popupMenu.show(event.getComponent(), x, 
					event.getY() - popupMenu.getSize().height);
	    } 
	}

}
