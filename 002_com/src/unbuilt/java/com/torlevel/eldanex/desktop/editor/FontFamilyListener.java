/*
 * Font family box handler that applies the selected family to the selection through its stored
 * FontFamilyAction, records the family and reapplies the input style.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComboBox;

final class FontFamilyListener implements ActionListener {

	private RichTextPanel editor;

	FontFamilyListener(RichTextPanel editor) {
		this.editor = editor;
	}

	public final void actionPerformed(final ActionEvent e) {
		// Events fired while the box is being filled arrive before any action is stored and are
		// dropped here.
		if (this.editor.fontFamilyActions == null
				|| this.editor.fontFamilyActions.isEmpty())
			return;

		JComboBox ff = (JComboBox) e.getSource();
		
		
		Action a = (Action) editor.fontFamilyActions.get(ff.getSelectedItem());
		a.actionPerformed(e);	
		
		this.editor.fontFamily = (String) ff.getSelectedItem();
		if (this.editor.document != null) {
			this.editor.applyInputStyle();
		}
	}

}
