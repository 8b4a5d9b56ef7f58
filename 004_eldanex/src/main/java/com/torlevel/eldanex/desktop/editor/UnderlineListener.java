/*
 * Flips the underline flag of whichever editor it was built for and, once that editor has a
 * document, copies its flags into the input attributes used for newly typed text.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UnderlineListener implements ActionListener {
    
    /**
     * Each constructor assigns only one of these two fields; actionPerformed takes the panel path
     * whenever panel is non-null.
     */
    private RichTextEditor editor;
    private RichTextPanel panel;

    UnderlineListener(RichTextEditor editor) {
        this.editor = editor;
    }

    /** The same job for RichTextPanel, 002's copy of this editor. */
    UnderlineListener(RichTextPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
	if (panel != null) {
	    panel.underline = !panel.underline;
	    if(panel.document != null) panel.applyInputStyle();
	    return;
	}
	editor.underline = !editor.underline;
	if(editor.document != null) editor.applyInputStyle();
    }
}
