/*
 * Opens a fixed web page in the system's default browser when its button is clicked.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

final class FacebookListener implements ActionListener {

    FacebookListener(MessagePanel messagePanel) {
    }

    @Override
    public final void actionPerformed(
            ActionEvent e) {
        // Any exception, such as a platform without browse support, is caught, and the click then
        // does nothing.
        try {
            Desktop.getDesktop().browse(URI.create("http://www.facebook.com/Transferly"));
        } catch (Exception ex) {
        }
    }
}
