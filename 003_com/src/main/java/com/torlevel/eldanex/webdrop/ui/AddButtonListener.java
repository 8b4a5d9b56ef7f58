/*
 * Forwards clicks on the edit panel's "5. Add" button to saveEntry, so a ShareEditPanel updates
 * its drop while a plain WebDropEditPanel adds a new one.
 */
package com.torlevel.eldanex.webdrop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddButtonListener implements ActionListener {
    private WebDropEditPanel panel;

    AddButtonListener(final WebDropEditPanel webDropEditPanel) {
        panel = webDropEditPanel;
    }

    public final void actionPerformed(final ActionEvent e) {
        panel.saveEntry();
    }
}
