/*
 * Saves the private-cloud form: the settings editor's collected values go to
 * PrivateCloud.applySettings, and the test URL field is refreshed from the new ping URL. Any
 * exception shows its message in an error dialog instead of the confirmation.
 */
package com.torlevel.eldanex.ui.privatecloud;

import com.torlevel.eldanex.core.PrivateCloud;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class SaveButtonListener implements ActionListener {

	SaveButtonListener(SettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			PrivateCloud.applySettings(panel.settingsEditor.collectValues());
			panel.urlField.setText(PrivateCloud.getPingUrl());
			JOptionPane.showMessageDialog(panel.settingsEditor, "Saved");
		} catch (Exception ee) {
			JOptionPane.showMessageDialog(panel, ee.getMessage(), "Problem", JOptionPane.ERROR_MESSAGE);
		}
	}

	private SettingsPanel panel;

}
