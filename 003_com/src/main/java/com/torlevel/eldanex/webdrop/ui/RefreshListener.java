/*
 * Routes the Refresh toolbar button to WebDropPanel.refresh, which returns at once while a reload
 * is running.
 */
package com.torlevel.eldanex.webdrop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener {

    private WebDropPanel panel;

    RefreshListener(WebDropPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        panel.refresh();
    }
}
