package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UnderlineListener implements ActionListener {
    
    private RichTextEditor editor;

    UnderlineListener(RichTextEditor editor) {
        this.editor = editor;
    }

    /**
     * Flips underline for text typed next; it is applied only once a document exists.
     */
    public final void actionPerformed(ActionEvent e) {
	editor.underline = !editor.underline;
	if(editor.document != null) editor.applyInputStyle();
    }
}
