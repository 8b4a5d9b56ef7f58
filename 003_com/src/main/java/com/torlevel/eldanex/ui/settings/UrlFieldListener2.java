/*
 * Receives the URL field's Enter action without doing anything, so pressing Enter neither saves
 * nor checks the URL.
 */
package com.torlevel.eldanex.ui.settings;

final class UrlFieldListener2 implements java.awt.event.ActionListener {
    private WebPickupPanel panel;

    UrlFieldListener2(WebPickupPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
    }
}
