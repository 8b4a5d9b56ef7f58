/*
 * Forwards an Add button click to the panel's addRule, which reads the panel's current inputs and
 * saves them as a rule.
 */
package com.torlevel.eldanex.b.d.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddRuleListener implements ActionListener {

    private DownloadRulePanel panel;

    AddRuleListener(DownloadRulePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.addRule();
    }
}
