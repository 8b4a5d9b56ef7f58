/*
 * Bold button handler that flips the panel's bold flag and, once the document exists, reapplies
 * the input style so typed text follows it.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BoldListener implements ActionListener {

	private RichTextPanel editor;
	
	BoldListener (RichTextPanel editor) {
		this.editor = editor;
	}

	public final void actionPerformed(final ActionEvent e) {
		this.editor.bold = !this.editor.bold;
		if (this.editor.document != null) {
			this.editor.applyInputStyle();
		}
	}
}
