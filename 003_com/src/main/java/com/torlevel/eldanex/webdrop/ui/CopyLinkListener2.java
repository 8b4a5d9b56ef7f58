/*
 * Copies the link for the row's drop to the system clipboard when the row's link button fires. The
 * link comes from AccountManager.getSendLink, called with the drop's id.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyLinkListener2 implements ActionListener {

    private WebDropRowPanel panel;

    CopyLinkListener2(WebDropRowPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Any exception is swallowed, whether from building the link or from the clipboard. The
        // clipboard then keeps its old contents and no message is shown.
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().
                    setContents(new StringSelection(AccountManager.getSendLink((String) panel.drop.get(ProtocolKeys.dropId))), null);
        } catch (Exception ex) {
        }
    }
}
