/*
 * Attached to the font box for item events, but its handler is empty; family changes take effect
 * through FontFamilyListener.
 */
package com.torlevel.eldanex.ui.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FontItemListener implements ItemListener
{
	private HtmlEditorPanel panel;

	FontItemListener(HtmlEditorPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void itemStateChanged(ItemEvent evt)
	{
	}
}
