/*
 * Copies the Web Drop embed code returned by EldanexClient to the system clipboard when its button
 * in WebDropPanel is clicked.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.torlevel.eldanex.transfer.EldanexClient;

final class CopyEmbedListener implements ActionListener {
    private WebDropPanel panel;

    CopyEmbedListener(final WebDropPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        // Any exception from getting the code or setting the clipboard is caught and dropped, so
        // the user sees no message.
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(EldanexClient.getInstance().getWebDropEmbed()), null);

        } catch (Exception ex) {
        }
    }
}
