package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComboBox;

final class FontFamilyListener implements ActionListener {
    
    private RichTextEditor editor;

    FontFamilyListener(RichTextEditor editor) {
        this.editor = editor;
    }

    public final void actionPerformed(ActionEvent e) {
	// While the box is first filled, each addItem comes before its put. The first event therefore
	// meets an empty map and returns here.
	if(editor.fontFamilyActions == null || editor.fontFamilyActions.isEmpty()) return;
	JComboBox cb = (JComboBox)e.getSource();
	Action a = (Action)editor.fontFamilyActions.get(cb.getSelectedItem());
	a.actionPerformed(e);
	editor.fontFamily = (String)cb.getSelectedItem();
	if(editor.document != null) editor.applyInputStyle();
    }
}
