/*
 * Asks the user on the Swing event thread whether to accept a connection request described by the
 * request map, clears the frame's pending-request flag once the yes/no question dialog returns,
 * and enables or disables the contact named by USERID.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.EldanexService;

import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class ConnectionRequestTask implements Runnable {
    private Map request;
    private MainFrame frame;

    ConnectionRequestTask(MainFrame frame, Map request) {
        this.frame = frame;
        this.request = request;
    }

    @Override
    public final void run() {
        JFrame owner = this.frame.frame;
        EldanexService.getInstance();
        int choice = JOptionPane.showConfirmDialog(owner, EldanexService.buildConnectRequest(this.request), "Connection Request", 0, 3);
        MainFrame.setRequestPending(this.frame, false);
        // YES is 0; No or closing the dialog (-1) disables the contact. Either way the pending
        // contacts are reloaded.
        if(choice == 0) {
            EldanexService.getInstance().setContactEnabled((String)this.request.get("USERID"), true);
            EldanexService.getInstance().loadPendingContacts();
        } else {
            EldanexService.getInstance().setContactEnabled((String)this.request.get("USERID"), false);
            EldanexService.getInstance().loadPendingContacts();
        }

    }
}
