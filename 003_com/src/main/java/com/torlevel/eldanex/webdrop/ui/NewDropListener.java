/*
 * Routes the New Web Drop toolbar button to WebDropPanel.addWebDrop, which opens the add tab.
 */
package com.torlevel.eldanex.webdrop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewDropListener implements ActionListener {

    private WebDropPanel panel;

    NewDropListener(WebDropPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        panel.addWebDrop();
    }
}
