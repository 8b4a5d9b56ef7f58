/*
 * Writes the LAN discovery checkbox state as "true" or "false" to the allowLanDisc preference on
 * each user toggle, reading the box through the panel's package-private field.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LanDiscoveryListener implements ActionListener {
	LanDiscoveryListener(NetworkSettingsPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		com.torlevel.eldanex.core.ClientManager.getInstance().setPreference(
				com.torlevel.eldanex.core.EldanexService.allowLanDisc,
				Boolean.toString(this.panel.lanDiscoveryCheck.isSelected()));
	}

	private NetworkSettingsPanel panel;
}
