/*
 * Lets the user pick a text color, applies it to the current selection through a ForegroundAction,
 * and stores it as the editor's color for later typing.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JColorChooser;
import javax.swing.text.StyledEditorKit;

final class ColorListener implements ActionListener {
    
    private RichTextEditor editor;

    ColorListener(RichTextEditor editor) {
        this.editor = editor;
    }

    public final void actionPerformed(ActionEvent e) {
	editor.color = JColorChooser.showDialog(editor, "Choose Color", Color.BLACK);
	Action a = new StyledEditorKit.ForegroundAction("Color",editor.color);
	// setAction also relabels the button with the new action's name, Color.
	editor.colorButton.setAction(a);
	a.actionPerformed(e);
	if(editor.document != null) editor.applyInputStyle();
    }
}
