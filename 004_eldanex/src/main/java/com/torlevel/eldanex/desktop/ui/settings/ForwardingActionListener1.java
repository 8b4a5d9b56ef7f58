/*
 * Passes each action event, together with the SettingsPanel given at construction, to the static
 * method SettingsPanel.access$1600, and holds no other state.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardingActionListener1 implements ActionListener {
    private SettingsPanel owner;

    ForwardingActionListener1(SettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        SettingsPanel.access$1600(owner, e);
    }
}
