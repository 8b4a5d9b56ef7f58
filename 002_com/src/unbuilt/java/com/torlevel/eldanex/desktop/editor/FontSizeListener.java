/*
 * Font size box handler that applies the selected label's point size to the selection (for
 * example, H3 gives 18), records the label and reapplies the input style.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.text.StyledEditorKit;

final class FontSizeListener implements ActionListener {

	private RichTextPanel editor;

	FontSizeListener(RichTextPanel editor) {
		this.editor = editor;
	}

	public final void actionPerformed(final ActionEvent e) {

		JComboBox cb = (JComboBox) e.getSource();
		
		// Skips events fired before the first size is stored, when the lookup would have no value
		// to parse.
		if (!this.editor.fontSizes.isEmpty()) {
			StyledEditorKit.FontSizeAction a = 
				new StyledEditorKit.FontSizeAction((String)cb.getSelectedItem(), Integer.parseInt((String)this.editor.fontSizes.get(cb.getSelectedItem())));
			
			a.actionPerformed(e);
			
			this.editor.fontSize = (String) cb.getSelectedItem();
			if (this.editor.document != null) {
				this.editor.applyInputStyle();
			}

			
		}
	}

}
