package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hides the target dialog when the source dialog's hideOnClose flag is set.
 */
final class HideWindowIfSourceBListener implements ActionListener {
    private ConfirmDialog conditionSource, targetWindow;

    HideWindowIfSourceBListener(ConfirmDialog source, ConfirmDialog target) {
        conditionSource = source;
        targetWindow = target;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (conditionSource.hideOnClose) {
            targetWindow.setVisible(false);
        }
    }
}
