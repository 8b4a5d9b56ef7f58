package com.torlevel.eldanex.ui.privatecloud;

import com.torlevel.eldanex.core.PrivateCloud;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Applies the form's values to the private cloud and reports the outcome in a dialog.
 */
final class SaveButtonListener implements ActionListener {

	SaveButtonListener(SettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		SettingsPanel owner = panel;
		try {
			// If any step throws, the error message is shown and the URL field keeps its old text.
			PrivateCloud.applySettings(owner.settingsEditor.relayout());
			// Reached only after applySettings returns without throwing.
			owner.urlField.setText(PrivateCloud.getPingUrl());
			JOptionPane.showMessageDialog(owner.settingsEditor, "Saved");
		} catch (Exception ee) {
			JOptionPane.showMessageDialog(owner, ee.getMessage(), "Problem", JOptionPane.ERROR_MESSAGE);
		}
	}

	private SettingsPanel panel;

}
