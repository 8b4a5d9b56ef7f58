/*
 * Writes the LAN discovery check box state to Preferences as "true" or "false" on each click,
 * though the panel hides this box after loading it.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LanDiscoveryListener implements ActionListener {

    private NetworkSettingsPanel panel;

    LanDiscoveryListener(NetworkSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        Preferences.put(ProtocolKeys.allowLanDisc, Boolean.toString(panel.lanDiscoveryCheck.isSelected()));
    }
}
