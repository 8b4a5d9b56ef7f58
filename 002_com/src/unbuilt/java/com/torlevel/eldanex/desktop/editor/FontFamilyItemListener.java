/*
 * Item listener on the font family box whose handler does nothing; family changes are handled by
 * FontFamilyListener.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FontFamilyItemListener implements ItemListener {

	private RichTextPanel editor;

	FontFamilyItemListener(RichTextPanel editor) {
		this.editor = editor;
	}

	public final void itemStateChanged(final ItemEvent e) {
	}

}
