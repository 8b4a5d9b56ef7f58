/*
 * Copies the receive link, from AccountManager for the owning panel's message space, to the system
 * clipboard when clicked; any exception is swallowed with no message.
 */
package com.torlevel.eldanex.compose2;

import com.eldanex.email.AccountManager;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyLinkListener2 implements ActionListener {

    private SentMessagePanel2 owner;

    CopyLinkListener2(SentMessagePanel2 gui) {
        this.owner = gui;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            String link = AccountManager.getReceiveLink(owner.message.getSpaceId());
            // A null owner means no callback when the clipboard contents are later replaced.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(link), null);
        } catch (Exception ex) {
        }
    }

}
