/*
 * Color button handler: it asks the user for a color, makes the button apply it, applies it now
 * and records it for typed text.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JColorChooser;
import javax.swing.text.StyledEditorKit;

final class ForegroundListener implements ActionListener {

	private RichTextPanel editor;

	ForegroundListener(RichTextPanel editor) {
		this.editor = editor;
	}

	public final void actionPerformed(final ActionEvent e) {
		this.editor.foreground = JColorChooser.showDialog(this.editor, "Choose Color", Color.black);
		Action action = new StyledEditorKit.ForegroundAction("Color", this.editor.foreground);
		// Replacing the button's action means that later clicks also run a ForegroundAction with
		// this color.
		this.editor.colorButton.setAction(action);
		action.actionPerformed(e);
		if (this.editor.document != null) {
			this.editor.applyInputStyle();
		}
	}
}
