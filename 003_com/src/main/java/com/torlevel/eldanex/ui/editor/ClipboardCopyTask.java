package com.torlevel.eldanex.ui.editor;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * Implementation of a runnable task which allows to 
 * capture text from the HTML editor and submit it
 * to the clipboard.
 */
final class ClipboardCopyTask implements Runnable {
	private ShortcutKeyListener shortcuts;
	
	ClipboardCopyTask(ShortcutKeyListener shortcuts) {
		this.shortcuts = shortcuts;
	}
	
	/**
	 * Run the clipboard copy task on the GUI event thread.
	 */
	@Override
	public final void run() {
		
	       // The pane's own copy runs first. If it throws, the plain selected text goes to the
	       // system clipboard, and a second failure is dropped.
	       try {
            shortcuts.editor.textPane.copy();
        } catch (Exception ej) {
        	
        	try {
	        	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection
	        			(shortcuts.editor.textPane.getSelectedText()), null);
	        					
        	} catch(Exception ex) { /* give up! */ }
        }				
	}
}
