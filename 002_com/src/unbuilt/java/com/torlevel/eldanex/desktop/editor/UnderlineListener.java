/*
 * Underline button handler that flips the panel's underline flag and, once the document exists,
 * reapplies the input style so typed text follows it.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UnderlineListener implements ActionListener {

	private RichTextPanel editor;
	
	UnderlineListener (RichTextPanel editor) {
		this.editor = editor;
	}

	public final void actionPerformed(final ActionEvent e) {
		this.editor.underline = !this.editor.underline;
		if (this.editor.document != null) {
			this.editor.applyInputStyle();
		}
	}
}
