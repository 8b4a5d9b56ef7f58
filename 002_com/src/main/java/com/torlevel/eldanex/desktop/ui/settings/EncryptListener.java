/*
 * Saves the encrypt checkbox state, as "true" or "false", to the client preference under the
 * webdropCode key each time the user clicks the box.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EncryptListener implements ActionListener {
	EncryptListener(NetworkSettingsPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		com.torlevel.eldanex.core.ClientManager.getInstance().setPreference(
				com.torlevel.eldanex.core.EldanexService.webdropCode,
				Boolean.toString(this.panel.encryptCheck.isSelected()));
	}

	private NetworkSettingsPanel panel;
}
