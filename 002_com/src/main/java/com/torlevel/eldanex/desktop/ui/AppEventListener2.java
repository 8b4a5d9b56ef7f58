package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.Callback;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.core.CryptoUtils;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Transfer;
import com.torlevel.eldanex.desktop.core.AppUpdater;
import com.torlevel.eldanex.desktop.ui.transfers.TransferPanel;
import com.jallevel.common.util.NoticeType;

import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Handles events within app
 */
final class AppEventListener2 implements Callback {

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
        // Casts the event to EventType, so any other type throws ClassCastException. EventType
        // values with no case here are ignored.
        switch ((EventType) event) {
            case CONNECTION_STATUS_CHANGED:
                // Only the task-based cases hop to the Swing event thread. The other cases call
                // the window on whichever thread delivers the event.
                SwingUtilities.invokeLater(new ConnectionStatusTask(this, data));
                break;
            case FILE_RECEIVED:
                window.updateInbox();
                Transfer t1 = Transfer.class.cast(data);
                window.updateProgress();
                window.showNotice("File Received", t1.fileName + " received from " + ClientManager.getInstance().getUserEmail(t1.from), NoticeType.INFO);
                // A destination port of "0", compared ignoring case, makes the received file open
                // straight away.
                if (t1.toPort.equalsIgnoreCase("0")) {
                    window.openFile(t1);
                }
                window.updateStatus(false);
                break;
            case FILE_SENT:
                window.updateInbox();
                Transfer t = Transfer.class.cast(data);
                window.showNotice("File Sent", t.fileName + " sent to " + ClientManager.getInstance().getUserEmail(t.to), NoticeType.INFO);
                window.updateProgress();
                window.updateStatus(false);
                break;
            case LICENSE_LIMIT_REACHED:
                window.showNotice("License Limit Reached", "Send or receive failed because only "
                                + CryptoUtils.formatByteSize(ClientManager.getInstance()
                        .getRemainingQuota()) + " remain.", NoticeType.WARNING);
                break;
            case INBOX_UPDATE_REQUESTED:
                try {
                    // The payload must be a Byte. 0 refreshes the inbox, 1 refreshes the outbox,
                    // and any other value refreshes neither. A failed cast is swallowed, and
                    // updateProgress still runs.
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
                window.updateProgress();
                break;
            case CHAT_OPEN_REQUESTED:
                SwingUtilities.invokeLater(new ChatOpenTask(this, data));
                break;
            case CHAT_VIDEO_RECEIVED:
                TransferPanel.refreshTransfer(Transfer.class.cast(data));
                window.updateStatus(true);
                break;
            case CLOUD_TRANSFER_UPDATE:
                window.updateStatus(false);
                break;
            case PENDING_NOTIFICATIONS_RECEIVED:
                try {
                    window.notifyPendingMessages((Map) data);
                } catch (Exception ex) {

                }
                break;
            case DRAG_NOTIFICATION:
                window.updateInbox();
                break;
            case CLOUD_DROP_BANNED:
                // A null payload shows no notice at all. The same applies to LOGIN_FAILED.
                if (data != null) {
                    window.showNotice("Wed Drop disabled", data.toString(), NoticeType.ERROR);
                }
                break;
            case LOGIN_FAILED:
                if (data != null) {
                    window.showNotice("Problem", data.toString(), NoticeType.ERROR);
                }
                break;

            case ACCOUNT_DEACTIVATED:
                SwingUtilities.invokeLater(new AccountDeactivatedTask(this, data));
                break;
            case SHOW_CLOSE_NOTICE:
                SwingUtilities.invokeLater(new CloseNoticeTask(this, data));
                break;
            case NEW_VERSION_AVAILABLE:
                // Every NEW_VERSION_AVAILABLE event builds and starts a new AppUpdater.
                final AppUpdater appUpdater = new AppUpdater(window.frame, true);
                appUpdater.startUpdate();
                break;
            case SHOW_REGULAR_NOTICE:
                try {
                    Map notice = Map.class.cast(data);
                    // Both the subject and description keys must be present. A missing one throws
                    // on toString, and the notice is skipped silently.
                    window.showNotice(notice.get(EldanexService.subject).toString(), notice.get(EldanexService.description).toString(), NoticeType.INFO);
                } catch (Exception ex) {
                }
                break;
        }
    }
}
