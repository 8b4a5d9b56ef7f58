/*
 * Makes Combine Files exclusive with the email and comment options: ticking it clears and disables
 * both of those boxes, and unticking it enables them again.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.compose2.FormPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

final class ExclusiveOptionListener implements ItemListener {
    /**
     * Only the options panel is kept, and both boxes are looked up by their ProtocolKeys name each
     * time an event arrives.
     */
    private FormPanel optionsPanel;

    ExclusiveOptionListener(final UploadOptionsBuilder uploadOptionsBuilder,
                                   final FormPanel panel) {
        this.optionsPanel = panel;
    }

    @Override
    public final void itemStateChanged(final ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            try {
                ((JCheckBox) optionsPanel.findComponent(ProtocolKeys.showEmail)).setSelected(false);
            } catch (Exception ignore8) {
            }
            // A failure to clear the comment box is printed, while the same failure for the email
            // box above is ignored silently.
            try {
                ((JCheckBox) optionsPanel.findComponent(ProtocolKeys.showComment)).setSelected(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            optionsPanel.findComponent(ProtocolKeys.showEmail)
                    .setEnabled(false);
            optionsPanel.findComponent(ProtocolKeys.showComment)
                    .setEnabled(false);
        } else {
            // Re-enabling leaves both boxes unticked, because their state before Combine Files was
            // ticked is not kept.
            optionsPanel.findComponent(ProtocolKeys.showEmail)
                    .setEnabled(true);
            optionsPanel.findComponent(ProtocolKeys.showComment)
                    .setEnabled(true);
        }
    }
}
