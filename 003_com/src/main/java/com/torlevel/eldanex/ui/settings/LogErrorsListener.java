/*
 * Writes the network-error logging check box state to Preferences as "true" or "false" on each
 * click, keeping the stored flag in step with it.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LogErrorsListener implements ActionListener {

    private NetworkSettingsPanel panel;

    LogErrorsListener(NetworkSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        Preferences.put(ProtocolKeys.logNwError, Boolean.toString(panel.logErrorsCheck.isSelected()));
    }
}
