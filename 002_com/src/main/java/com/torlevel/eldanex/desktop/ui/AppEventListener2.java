/*
 * Turns client events into UI updates on a MainPanel. accept casts the event to EventType and
 * switches on it, and what the data argument must be depends on the case: a peer status, a
 * Transfer, a Byte, a Map or a message. Connection status changes, chat messages, deactivation and
 * forced logout are queued on the Swing event thread, the last three as task objects that read
 * this listener's window field. Every other case runs on the calling thread, and event types
 * without a case are ignored.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.Callback;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Transfer;
import com.torlevel.eldanex.desktop.core.AppUpdater;
import com.torlevel.eldanex.desktop.ui.transfers.TransferPanel;
import com.jallevel.common.util.NotificationType;
import com.jallevel.common.peer.PeerType;

import java.util.Map;

import javax.swing.ImageIcon;

import javax.swing.SwingUtilities;

/**
 * Handles events within app
 */
final class AppEventListener2 implements Callback {

    /**
     * Shared with ChatOpenTask, AccountDeactivatedTask and CloseNoticeTask, which reach the frame
     * and panels through handler.window.
     */
    final MainPanel window;

    /**
     * Creates an instance of this class
     */
    AppEventListener2(MainPanel window) {
        this.window = window;
    }

    /**
     * Called when a client event occurs
     */
    @Override
    public void accept(Object event, Object data) {
        // A null event throws NullPointerException here, and an event of another type throws
        // ClassCastException, before any case runs.
        switch ((EventType) event) {
            case CONNECTIONSTATUSCHANGED:
                // Only the task-based cases hop to the Swing event thread. The other cases call
                // the window on whichever thread delivers the event.
                // 004's ConnectionStatusTask takes its EventDispatcher; the same step runs inline here.
                SwingUtilities.invokeLater(() -> {
                    // The payload's text is compared with PeerType.OFFLINE ignoring case, and any
                    // other status counts as connected.
                    boolean offline = data.toString().equalsIgnoreCase(PeerType.OFFLINE.toString());
                    // Offline takes priority over level: offline gives offline.png, otherwise
                    // connection level 2 gives super.png and any other level gives basic.png.
                    String icon = offline ? "offline.png" : ClientManager.getInstance().getConnectionLevel() == 2 ? "super.png" : "basic.png";
                    window.connectionStatus.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/" + icon)));
                    window.showNotice("Connection Status", offline ? "Disconnected from Eldanex network" : "Connected to Eldanex network",
                            offline ? NotificationType.ERROR : NotificationType.INFO);
                    window.refreshUsage();
                });
                break;
            case FILERECEIVED:
                window.refreshUsage();
                Transfer t1 = Transfer.class.cast(data);
                window.updateStatus();
                window.showNotice("File Received", t1.fileName + " received from " + ClientManager.getInstance().getDisplayName(t1.from), NotificationType.INFO);
                // A toPort of "0", compared ignoring case, hands the transfer to receiveFile;
                // other ports get only the notice and status updates.
                if (t1.toPort.equalsIgnoreCase("0")) {
                    window.receiveFile(t1);
                }
                window.updateBusyState(false);
                break;
            case FILESENT:
                window.refreshUsage();
                Transfer t = Transfer.class.cast(data);
                window.showNotice("File Sent", t.fileName + " sent to " + ClientManager.getInstance().getDisplayName(t.to), NotificationType.INFO);
                window.updateStatus();
                window.updateBusyState(false);
                break;
            // The remaining quota is read when the event arrives and formatted by
            // StreamUtils.formatSize for the warning text.
            case QUOTAFINISHED:
                window.showNotice("License Limit Reached", "Send or receive failed because only "
                                + StreamUtils.formatSize(ClientManager.getInstance()
                        .getRemainingQuota()) + " remain.", NotificationType.WARNING);
                break;
            case SPACECHANGED:
                try {
                    // The payload must be a Byte. 0 refreshes the inbox, 1 refreshes the outbox,
                    // and any other value refreshes neither. A failed cast is swallowed, and
                    // updateStatus still runs.
                    final byte type = (byte) data;
                    switch (type) {
                        case 0:
                            window.refreshInbox();
                            break;
                        case 1:
                            window.refreshOutbox();
                            break;
                    }
                } catch (Exception ex) {
                }
                window.updateStatus();
                break;
            case MESSAGE:
                // The payload goes to ChatOpenTask unchanged, and it must be a Map for the chat to
                // open.
                SwingUtilities.invokeLater(new ChatOpenTask(this, data));
                break;
            case XFERPROGRESSCHANGED:
                // Progress marks the window busy; FILERECEIVED, FILESENT and XFERENDED clear that
                // state.
                TransferPanel.refreshTransfer(Transfer.class.cast(data));
                window.updateBusyState(true);
                break;
            case XFERENDED:
                window.updateBusyState(false);
                break;
            case PENDINGCONNECTION:
                // A payload that is not a Map, or any failure inside notifyPendingMessages, is
                // swallowed and nothing is shown.
                try {
                    window.notifyPendingMessages((Map) data);
                } catch (Exception ex) {

                }
                break;
            case LICENSEREFRESHED:
                window.refreshUsage();
                break;
            case WEBDROPDISABLED:
                // A null payload shows no notice, and PROBLEM below behaves the same way.
                if (data != null) {
                    window.showNotice("Wed Drop disabled", data.toString(), NotificationType.ERROR);
                }
                break;
            case PROBLEM:
                if (data != null) {
                    window.showNotice("Problem", data.toString(), NotificationType.ERROR);
                }
                break;

            case ACCOUNTDEACTIVATED:
                SwingUtilities.invokeLater(new AccountDeactivatedTask(this, data));
                break;
            case FORCELOGOUT:
                SwingUtilities.invokeLater(new CloseNoticeTask(this, data));
                break;
            case CHECKUPDATE:
                // The updater is owned by the main frame and starts on the thread that delivered
                // the event, not the Swing event thread.
                final AppUpdater appUpdater = new AppUpdater(window.frame, true);
                appUpdater.startUpdate();
                break;
            case NOTIFY:
                try {
                    // A payload that is not a Map, or lacks the subject or description key, raises
                    // an exception that is swallowed, so no notice appears.
                    Map notice = Map.class.cast(data);
                    window.showNotice(notice.get(EldanexService.subject).toString(), notice.get(EldanexService.description).toString(), NotificationType.INFO);
                } catch (Exception ex) {
                }
                break;
        }
    }
}
