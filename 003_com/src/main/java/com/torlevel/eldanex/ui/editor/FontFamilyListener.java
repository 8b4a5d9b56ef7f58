/*
 * Runs the FontFamilyAction registered under the selected name, which restyles the selection, then
 * records the name for new typing.
 */
package com.torlevel.eldanex.ui.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComboBox;

final class FontFamilyListener implements ActionListener
{
	private HtmlEditorPanel panel;

	FontFamilyListener(HtmlEditorPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// The map is still empty when the first family added selects itself, and this check
		// ignores that event.
		if (panel.fontFamilyActions == null || panel.fontFamilyActions.isEmpty())
		{
			return;
		}

		JComboBox cb = (JComboBox) e.getSource();

		Object o = cb.getSelectedItem();
		Action action = (Action) panel.fontFamilyActions.get(o);
		action.actionPerformed(e);

		panel.fontFamily = (String) cb.getSelectedItem();
		if (panel.document != null)
		{
			panel.applyInputAttributes();
		}
	}
}
