/*
 * Handles the change-device-id button. It asks the user for a new id, applies it through the
 * session singleton and redisplays it. The owner view is refreshed first and reset afterwards on
 * every exit path, and any exception is shown in an error dialog.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.TextUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Listens for change device id button events.
 */
final class ChangeDeviceIdListener implements ActionListener {

	private DeviceSettingsPanel panel;

	ChangeDeviceIdListener(DeviceSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			String oldId = panel.deviceIdValue.getText();
			String newId = JOptionPane.showInputDialog(panel,
					"Enter the new Device Id");
			panel.owner.refresh();
			// A cancelled dialog returns null. So null, empty text, or a case-insensitive match
			// with the current label text leaves the id untouched.
			if (newId != null && !newId.isEmpty()
					&& !oldId.equalsIgnoreCase(newId)) {
				SessionManager.getInstance().overrideDeviceId(newId);
				panel.deviceIdValue.setText(TextUtil.truncate(SessionManager.getInstance().getDeviceId(), 0, 10));
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(panel, ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		} finally {
			panel.owner.reset();
		}
	}
}
