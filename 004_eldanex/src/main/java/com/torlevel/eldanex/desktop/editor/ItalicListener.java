/*
 * Flips the italic flag of whichever editor it was built for and, once that editor has a document,
 * copies its flags into the input attributes for newly typed text.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ItalicListener implements ActionListener {
    
    /**
     * Each constructor fills only one of these two fields; actionPerformed prefers panel when it
     * is non-null.
     */
    private RichTextEditor editor;
    private RichTextPanel panel;

    ItalicListener(RichTextEditor editor) {
        this.editor = editor;
    }

    /** The same job for RichTextPanel, 002's copy of this editor. */
    ItalicListener(RichTextPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
	if (panel != null) {
	    panel.italic = !panel.italic;
	    if(panel.document != null) panel.applyInputStyle();
	    return;
	}
	editor.italic = !editor.italic;
	if(editor.document != null) editor.applyInputStyle();
    }
}
