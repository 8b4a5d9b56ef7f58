/*
 * Applies the size label chosen in a combo box: looks up its point size, runs a FontSizeAction on
 * the selection, keeps the label as the current size and refreshes the input attributes.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.text.StyledEditorKit;

final class FontSizeListener implements ActionListener {
    
    private RichTextEditor editor;
    private RichTextPanel panel;

    FontSizeListener(RichTextEditor editor) {
        this.editor = editor;
    }

    /** The same job for RichTextPanel, 002's copy of this editor. */
    FontSizeListener(RichTextPanel panel) {
        this.panel = panel;
    }
    public final void actionPerformed(ActionEvent e) {
	if (panel != null) {
	    JComboBox cb = (JComboBox)e.getSource();
	    if(panel.fontSizes.isEmpty()) return;
	    new StyledEditorKit.FontSizeAction((String)cb.getSelectedItem(), Integer.parseInt((String)panel.fontSizes.get(cb.getSelectedItem()))).actionPerformed(e);
	    panel.fontSize = (String)cb.getSelectedItem();
	    if(panel.document != null) panel.applyInputStyle();
	    return;
	}
	JComboBox cb = (JComboBox)e.getSource();
	// Empty while the constructor adds H1, whose add fires this listener before fontSizes gets its
	// first entry.
	if(editor.fontSizes.isEmpty()) return;
	// The label maps to a point size string, e.g. H2 gives "24", which is parsed to 24 for the
	// action.
	StyledEditorKit.FontSizeAction fs = 
	new StyledEditorKit.FontSizeAction((String)cb.getSelectedItem(), Integer.parseInt((String)editor.fontSizes.get(cb.getSelectedItem())));
	fs.actionPerformed(e);
	editor.fontSize = (String)cb.getSelectedItem();
	if(editor.document != null) editor.applyInputStyle();
    }
}
