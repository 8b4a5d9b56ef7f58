/*
 * Builds the Web Drop embed code through AccountManager and places it on the system clipboard when
 * the copy button is pressed.
 */
package com.torlevel.eldanex.ui.settings;

import com.eldanex.email.AccountManager;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyEmbedListener implements ActionListener {

    private EmbedCodePanel panel;

    CopyEmbedListener(EmbedCodePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        try {
            String embedCode = AccountManager.buildWebDropEmbed("");
            // A null owner means nothing is notified when another program later replaces the
            // clipboard contents.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(embedCode), null);
        } catch (Exception ex) {
        }
    }
}
