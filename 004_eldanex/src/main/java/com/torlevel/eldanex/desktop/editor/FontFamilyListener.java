/*
 * Applies the family chosen in a combo box: runs the matching StyledEditorKit font family action
 * on the selection, stores the name as the current family, and refreshes the input attributes when
 * a document exists.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComboBox;

final class FontFamilyListener implements ActionListener {
    
    private RichTextEditor editor;
    private RichTextPanel panel;

    FontFamilyListener(RichTextEditor editor) {
        this.editor = editor;
    }

    /** The same job for RichTextPanel, 002's copy of this editor. */
    FontFamilyListener(RichTextPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
	if (panel != null) {
	    if(panel.fontFamilyActions == null || panel.fontFamilyActions.isEmpty()) return;
	    JComboBox cb = (JComboBox)e.getSource();
	    ((Action)panel.fontFamilyActions.get(cb.getSelectedItem())).actionPerformed(e);
	    panel.fontFamily = (String)cb.getSelectedItem();
	    if(panel.document != null) panel.applyInputStyle();
	    return;
	}
	// Guards the first addItem in loadFontFamilies: that add selects the item and fires this
	// listener before any action is put in the map, so the empty check returns early.
	if(editor.fontFamilyActions == null || editor.fontFamilyActions.isEmpty()) return;
	JComboBox cb = (JComboBox)e.getSource();
	Action a = (Action)editor.fontFamilyActions.get(cb.getSelectedItem());
	a.actionPerformed(e);
	editor.fontFamily = (String)cb.getSelectedItem();
	if(editor.document != null) editor.applyInputStyle();
    }
}
