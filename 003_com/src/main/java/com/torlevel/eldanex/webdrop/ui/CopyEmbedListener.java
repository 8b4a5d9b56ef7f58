/*
 * Copies the embed code for the panel's drop to the system clipboard, building it from the drop id
 * in the panel's settings map.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyEmbedListener implements ActionListener {
    private ShareEditPanel panel;
    CopyEmbedListener(final ShareEditPanel shareEditPanel) {
        panel = shareEditPanel;
    }

    public final void actionPerformed(final ActionEvent e) {
        try {
            // Any failure, such as a non-String id or an unavailable clipboard, is swallowed and
            // the click does nothing; null means no owner is told of losing the clipboard.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(AccountManager.buildWebDropEmbed((String) panel.settings.get(ProtocolKeys.dropId))), null);
        } catch (Exception ignore) {
        }
    }
}
