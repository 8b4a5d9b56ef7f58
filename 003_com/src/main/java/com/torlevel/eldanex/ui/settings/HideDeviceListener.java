/*
 * Passes the hide-device check box's selected state to the session's setAccessEnabled. The owner
 * view is refreshed before the call and reset afterwards. If the call throws, an error dialog is
 * shown and the check box keeps its new state.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.SessionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Listens for hide device check box button events.
 */
final class HideDeviceListener implements ActionListener {

	private DeviceSettingsPanel panel;

	HideDeviceListener(DeviceSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			panel.owner.refresh();
			SessionManager.getInstance().setAccessEnabled(
					panel.hideDeviceCheckBox.isSelected());
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(panel, ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		} finally {
			panel.owner.reset();
		}
	}
}
