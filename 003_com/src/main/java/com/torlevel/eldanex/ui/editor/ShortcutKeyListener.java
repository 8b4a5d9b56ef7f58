package com.torlevel.eldanex.ui.editor;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.html.HTML;

/**
 * Keyboard listener implementation for allowing to 
 * catch keyboard events on text elements.
 * 
 * @see KeyAdapter
 *
 */
public class ShortcutKeyListener extends KeyAdapter {
	/**
	 * Must be set before the first key event, because the paste and Enter branches use it.
	 */
	HtmlEditorPanel editor;

	/**
	 * Flag set to TRUE if the Control (CTRL) key is being 
	 * currently pressed.
	 */
	private boolean ctrlDown = false;
		
	/**
	 * Catch keyboard pressed event.
	 * 
	 * @see KeyEvent
	 * @see KeyAdapter#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(final KeyEvent event) {
		
        // ctrlDown is tracked by hand. It is set when CONTROL is pressed and cleared on any key
        // release, so releasing another key while Ctrl is still held also ends the shortcut.
        if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
        	ctrlDown = true;
        	event.consume();
        } else if (event.getKeyCode() == KeyEvent.VK_C) { // (control C || copy to clipboard )
			if (ctrlDown) {
				// Copy runs later on the event thread. This event is not consumed, so the key
				// still reaches the component.
				SwingUtilities.invokeLater(new ClipboardCopyTask(this));
			} else {
				super.keyPressed(event);
			}
	        
        } else if (event.getKeyCode() == KeyEvent.VK_V) { // (control V || paste from clipboard)
        	
        	if (ctrlDown) {
        		
        		try {
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    Transferable content = clipboard.getContents(null);
                    if (content != null && content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        String text = (String) content.getTransferData(DataFlavor.stringFlavor);
                        // Clipboard text is appended as HTML at the end of the document, not
                        // inserted at the caret. Read failures are ignored.
                        editor.appendHtml(text);
                    }
                    
		        } catch (Exception ex) { 
		        }
        		
        		// Consumed so the text component's own key bindings skip this event.
        		event.consume();
        	} else {
        		super.keyPressed(event);
        	}
        	
        } else if (event.getKeyCode() == KeyEvent.VK_ENTER) { // (ENTER || append new line) 

			// Enter always inserts a line break at the caret and is consumed, so the default
			// newline never runs.
			editor.insertHtmlAtCaret("<br>", HTML.Tag.BR);
        	event.consume();
        	
        } else {
        	
        	super.keyPressed(event);
        }
	}
	
	/**
	 * Global keyboard release event listener.
	 * 
	 * @see KeyAdapter#keyReleased(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyReleased(KeyEvent event) {
		
		ctrlDown = false; 
		super.keyReleased(event);
	}	
}
