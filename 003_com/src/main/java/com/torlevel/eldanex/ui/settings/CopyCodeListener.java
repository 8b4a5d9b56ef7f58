/*
 * When the copy button is pressed, copies the web pickup embed snippet to the system clipboard.
 * While a private cloud sync is in progress it copies empty text instead, which still replaces
 * what the clipboard held.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.PrivateCloud;

final class CopyCodeListener implements java.awt.event.ActionListener {
    private WebPickupPanel panel;

    CopyCodeListener(WebPickupPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
        try {
            java.awt.datatransfer.Clipboard clipboard = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
            String data = "";
            if (!PrivateCloud.isSyncInProgress()) {
                StringBuilder sb = new StringBuilder();
                sb.append("<div>");
                // The snippet is a div wrapping a script tag that loads the pickup script,
                // followed by an inline script that calls its loader.
                sb.append("<script id=\"b-webpickup\" src=\"http://www.webpickup.example/b4/pickup.js" + "\" type=\"text/javascript\"></script>");
                sb.append("<script type=\"text/javascript\">");
                sb.append("binfer.loadWebPickup('');");
                sb.append("</script>");
                sb.append("</div>");
                data = sb.toString();
            }
            // A null owner means no notice when another application takes the clipboard. Failures
            // are shown in a message.
            clipboard.setContents(new java.awt.datatransfer.StringSelection(data), null);
        } catch (Exception e) {
            // Any failure, including getting the system clipboard, lands here. If setContents was
            // never reached, the clipboard keeps its old contents.
            javax.swing.JOptionPane.showMessageDialog(panel, "Error: " + e.getMessage());
        }
    }
}
