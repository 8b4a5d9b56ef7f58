/*
 * Stores the version policy each time the combo reports a newly selected item. Index 0 saves
 * BACKUP, index 1 saves OVERWRITE, and any other index writes nothing.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.ConflictPolicy;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Handles on change events for version policy.
 */
final class VersionPolicyListener implements ItemListener {

	private DownloadPanel panel;

	VersionPolicyListener(DownloadPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void itemStateChanged(ItemEvent ie) {
		// A selection change also fires a DESELECTED event for the previous item. Only SELECTED is
		// handled, so the preference is written once per change.
		if (ie.getStateChange() == ItemEvent.SELECTED) {
			switch (panel.versionCombo.getSelectedIndex()) {
			case 0:
				Preferences.put(ProtocolKeys.receivePolicy,
						ConflictPolicy.BACKUP.toString());
				break;

			case 1:
				Preferences.put(ProtocolKeys.receivePolicy,
						ConflictPolicy.OVERWRITE.toString());
				break;

			default:
				break;
			}
		}
	}

}
