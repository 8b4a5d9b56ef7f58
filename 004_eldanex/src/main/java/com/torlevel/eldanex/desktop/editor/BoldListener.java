/*
 * Flips the bold flag of whichever editor it was built for and, once that editor has a document,
 * copies its flags into the input attributes used for newly typed text.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BoldListener implements ActionListener {
    
    /**
     * Each constructor sets only one of these two fields; actionPerformed uses panel whenever it
     * is non-null.
     */
    private RichTextEditor editor;
    private RichTextPanel panel;

    BoldListener(RichTextEditor editor) {
        this.editor = editor;
    }

    /** The same job for RichTextPanel, 002's copy of this editor. */
    BoldListener(RichTextPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
	if (panel != null) {
	    panel.bold = !panel.bold;
	    if(panel.document != null) panel.applyInputStyle();
	    return;
	}
	editor.bold = !editor.bold;
	if(editor.document != null) editor.applyInputStyle();
    }
}
