/*
 * Toggles the panel's italic flag on each click and, once a document exists, refreshes the input
 * attributes for new typing.
 */
package com.torlevel.eldanex.ui.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ItalicListener implements ActionListener
{
	private HtmlEditorPanel panel;

	ItalicListener(HtmlEditorPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent evt)
	{
		panel.italic = panel.italic ? false : true;
		if (panel.document != null)
		{
			panel.applyInputAttributes();
		}
	}
}
