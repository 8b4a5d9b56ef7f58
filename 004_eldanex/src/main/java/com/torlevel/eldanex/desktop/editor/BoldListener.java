package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BoldListener implements ActionListener {
    
    private RichTextEditor editor;

    BoldListener(RichTextEditor editor) {
        this.editor = editor;
    }

    /**
     * Flips bold for text typed next; applied only once a document exists.
     */
    public final void actionPerformed(ActionEvent e) {
	editor.bold = !editor.bold;
	if(editor.document != null) editor.applyInputStyle();
    }
}
