/*
 * Italic button handler that flips the panel's italic flag and, once the document exists,
 * reapplies the input style so typed text follows it.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ItalicListener implements ActionListener {

	private RichTextPanel editor;
	
	ItalicListener (RichTextPanel editor) {
		this.editor = editor;
	}

	public final void actionPerformed(final ActionEvent e) {
		this.editor.italic = !this.editor.italic;
		if (this.editor.document != null) {
			this.editor.applyInputStyle();
		}
	}
}
