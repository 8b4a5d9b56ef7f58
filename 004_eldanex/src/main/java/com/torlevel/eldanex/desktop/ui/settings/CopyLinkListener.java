/*
 * Copies the Web Drop URL returned by EldanexClient to the system clipboard when the Copy Link
 * button in WebDropPanel is clicked.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.torlevel.eldanex.transfer.EldanexClient;

final class CopyLinkListener implements ActionListener {
    private WebDropPanel panel;

    CopyLinkListener(final WebDropPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        // Any exception from getting the URL or setting the clipboard is caught and dropped, so
        // nothing is shown to the user.
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(EldanexClient.getInstance().getWebDropUrl()), null);

        } catch (Exception ex) {
        }
    }
}
