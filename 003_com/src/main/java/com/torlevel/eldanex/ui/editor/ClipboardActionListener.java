package com.torlevel.eldanex.ui.editor;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Responsible for handling menu item events and 
 * delegate the task to the appropriate method i.e.
 * "copy" or "paste" to clipboard.
 */
final class ClipboardActionListener implements ActionListener {
	private ContextMenuListener menu;
	
	/**
	 * @param menu Clipboard context menu.
	 */
	ClipboardActionListener(ContextMenuListener menu) {
		this.menu = menu;
	}

	/**
	 * Called when menu "copy" and "paste" items are clicked.
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
			
	        // The action command defaults to the menu item's label, and the match ignores case.
	        if (event.getActionCommand().equalsIgnoreCase("copy")) {
	        	
	        	try {
	        		// Copies the plain selected text, not the markup behind it. Failures are
	        		// dropped.
	        		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection
	        		(menu.editor.textPane.getSelectedText()), null);
	        		
	        	} catch(Exception ex) { /* give up! */ }
	        	
	        } else if (event.getActionCommand().equalsIgnoreCase("paste")) {	        	
	        	try {
	                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	                Transferable content = clipboard.getContents(null);
	                if (content != null && content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
	                    String text = (String) content.getTransferData(DataFlavor.stringFlavor);
	                    // As with Ctrl+V, pasted text is appended as HTML at the end of the
	                    // document, not at the caret.
	                    menu.editor.appendHtml(text);
	                }
	                
	        	} catch (Exception ex) { }			        	
	        } 
	}
}
