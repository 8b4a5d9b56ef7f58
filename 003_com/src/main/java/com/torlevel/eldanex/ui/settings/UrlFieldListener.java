/*
 * Receives the URL field's action event, fired when Enter is pressed, and does nothing;
 * SaveUrlListener does the storing.
 */
package com.torlevel.eldanex.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UrlFieldListener implements ActionListener {

    private EmbedCodePanel panel;

    UrlFieldListener(EmbedCodePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
    }
}
