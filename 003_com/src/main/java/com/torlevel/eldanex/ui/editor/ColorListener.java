/*
 * Opens a color chooser, keeps the choice in the panel, and makes the color button apply it to the
 * selection and to new typing.
 */
package com.torlevel.eldanex.ui.editor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JColorChooser;
import javax.swing.text.StyledEditorKit;

final class ColorListener implements ActionListener
{
	private HtmlEditorPanel panel;

	ColorListener(HtmlEditorPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent evt)
	{
		// showDialog returns null when the dialog is cancelled; applyInputAttributes then skips
		// the foreground.
		panel.color = JColorChooser.showDialog(panel,
			"Choose Color", Color.BLACK);
		Action action = new StyledEditorKit.ForegroundAction("Color", panel.color);
		panel.colorButton.setAction(action);
		action.actionPerformed(evt);
		if (panel.document != null)
		{
			panel.applyInputAttributes();
		}
	}
}
