package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ItalicListener implements ActionListener {
    
    private RichTextEditor editor;

    ItalicListener(RichTextEditor editor) {
        this.editor = editor;
    }

    /**
     * Flips italic for text typed next; applied only once a document exists.
     */
    public final void actionPerformed(ActionEvent e) {
	editor.italic = !editor.italic;
	if(editor.document != null) editor.applyInputStyle();
    }
}
