/*
 * Stores the firewall checkbox state as "true" or "false" under the autoConfigFw preference on
 * each user toggle, reading the box from the panel when the event fires.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirewallListener implements ActionListener {
	private NetworkSettingsPanel panel;

	FirewallListener(NetworkSettingsPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		com.torlevel.eldanex.core.ClientManager.getInstance().setPreference(
				com.torlevel.eldanex.core.EldanexService.autoConfigFw,
				Boolean.toString(this.panel.firewallCheck.isSelected()));
	}
}
