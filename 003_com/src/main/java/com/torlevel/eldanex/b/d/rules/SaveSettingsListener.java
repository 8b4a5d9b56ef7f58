/*
 * When Save is clicked, stores the panel's enable flag, folder and interval in preferences as
 * strings, then reschedules report generation. The scheduling call comes after all three writes,
 * so the interval lookup runs only once the new values are stored.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.TransferReports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveSettingsListener implements ActionListener {

	private ReportSettingsPanel panel;

	SaveSettingsListener(ReportSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {

		Preferences.put(ProtocolKeys.REPORT_ENABLED, Boolean.toString(panel.enabledBox.isSelected()));

		Preferences.put(ProtocolKeys.REPORT_FOLDER, panel.folderField.getText());

		Preferences.put(ProtocolKeys.REPORT_INTERVAL, panel.intervalBox.getSelectedItem().toString());

		TransferReports.scheduleReports(TransferReports.getReportIntervalMinutes());

	}

}
