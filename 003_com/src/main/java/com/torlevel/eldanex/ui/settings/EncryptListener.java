/*
 * Writes the encryption check box state to Preferences as "true" or "false" on each click, so the
 * stored flag always matches the box.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EncryptListener implements ActionListener {

    private NetworkSettingsPanel panel;

    EncryptListener(NetworkSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        // The panel's tooltip says the setting takes effect after Restart.
        Preferences.put(ProtocolKeys.encrypted, Boolean.toString(panel.encryptCheck.isSelected()));
    }
}
