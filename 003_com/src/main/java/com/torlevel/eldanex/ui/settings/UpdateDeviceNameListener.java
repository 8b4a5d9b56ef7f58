/*
 * Checks and saves the typed device name, then reconnects the session and restarts the contact
 * refresh. The owner view is refreshed first and reset in finally. Any failure, including a name
 * that is too short, is shown as an error dialog.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Listens for update device name button events.
 */
final class UpdateDeviceNameListener implements ActionListener {

	private DeviceSettingsPanel panel;

	UpdateDeviceNameListener(DeviceSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			panel.owner.refresh();
			SessionManager session = SessionManager.getInstance();
			String devicename = panel.deviceNameField.getText();
			// Only length is checked. For example "abc" has 3 characters, so it throws and nothing
			// is saved or reconnected.
			if (devicename == null || devicename.isEmpty()
					|| devicename.length() < 4) {
				throw new Exception(
						"Device name must be at least 4 characters");
			}
			Preferences.put(ProtocolKeys.deviceName, devicename);
			session.reconnect();
			ContactManager.getInstance().startRefresh();
			JOptionPane.showMessageDialog(panel, "Updated");
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(panel, ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		} finally {
			panel.owner.reset();
		}
	}
}
