/*
 * Maps the selected size label to its point value, e.g. "H2" to 24, runs a FontSizeAction on the
 * selection, and stores the label for applyInputAttributes.
 */
package com.torlevel.eldanex.ui.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.text.StyledEditorKit;

final class FontSizeListener implements ActionListener
{
	private HtmlEditorPanel panel;

	FontSizeListener(HtmlEditorPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		JComboBox cb = (JComboBox) e.getSource();
		// The map is empty while the first label is being added and selects itself, so that event
		// is ignored.
		if (panel.fontSizeValues.isEmpty())
		{
			return;
		}
		StyledEditorKit.FontSizeAction action = new StyledEditorKit.FontSizeAction((String) cb.getSelectedItem(),
			Integer.parseInt((String) panel.fontSizeValues.get(cb.getSelectedItem())));
		action.actionPerformed(e);
		panel.fontSize = (String) cb.getSelectedItem();
		if (panel.document != null)
		{
			panel.applyInputAttributes();
		}
	}
}
