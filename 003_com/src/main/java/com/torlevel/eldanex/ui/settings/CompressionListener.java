/*
 * Stores the selected compression level on every action event from the compression box.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CompressionListener implements ActionListener {

    private NetworkSettingsPanel panel;

    CompressionListener(NetworkSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        // The item is one of the strings "0" to "9", stored unchanged so the panel's constructor
        // can reselect it directly.
        Preferences.put(ProtocolKeys.compressed, panel.compressionBox.getSelectedItem().toString());
    }
}
