/*
 * Links two ConfirmDialog instances: an action hides targetWindow only when
 * conditionSource.defaultOkSet is true at that moment.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hides the target dialog when the source dialog's defaultOkSet flag is set.
 */
final class HideWindowIfSourceAListener implements ActionListener {
    private ConfirmDialog targetWindow;
    private ConfirmDialog conditionSource;

    HideWindowIfSourceAListener(ConfirmDialog source, ConfirmDialog target) {
        conditionSource = source;
        targetWindow = target;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The flag is read on each event rather than captured at construction, so later changes to
        // defaultOkSet take effect.
        if (conditionSource.defaultOkSet) {
            targetWindow.setVisible(false);
        }
    }


}
