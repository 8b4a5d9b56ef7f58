/*
 * Each time the user toggles the checkbox, writes its state as the string "true" or "false" under
 * the same key the panel reads when it is built.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;

final class AutoUpdateToggleListener implements java.awt.event.ActionListener {
    private AutoUpdatePanel panel;

    AutoUpdateToggleListener(AutoUpdatePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
        Preferences.put(ProtocolKeys.doAutoUpdates, Boolean.toString(this.panel.autoUpdateBox.isSelected()));
    }
}
