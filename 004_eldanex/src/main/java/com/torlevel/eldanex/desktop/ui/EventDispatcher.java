/*
 * Routes client events to the main window. Progress, usage and notification updates are called on
 * the window directly. Events that open chat or modal dialogs are wrapped in a task and queued
 * with SwingUtilities.invokeLater. Transfer events cast their payload to Transfer; the others
 * expect a Byte, a Map, or any object whose text is shown.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.ui.transfers.TransferPanel;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.EventListener;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.transfer.HttpTransfer;
import com.torlevel.eldanex.transfer.Transfer;
import com.jallevel.common.util.NotificationType;

import java.util.Map;

import javax.swing.SwingUtilities;

final class EventDispatcher implements EventListener {
    final MainWindow panel;

    EventDispatcher(final MainWindow window) {
        panel = window;
    }

    public final void onEvent(final EventType type, final Object data) {
        switch (type) {
        // Each progress event refreshes the transfer table and switches the indeterminate bar on;
        // XFERENDED, FILERECEIVED and FILESENT switch it off again.
        case XFERPROGRESSCHANGED:
            TransferPanel.refresh(Transfer.class.cast(data));
            panel.setIndeterminateProgressAsync(true);
            break;
        case XFERENDED:
            panel.setIndeterminateProgressAsync(false);
            break;
        case CONNECTIONSTATUSCHANGED:
            SwingUtilities.invokeLater(new ConnectionStatusTask(this, data));
            break;
        case SPACECHANGED:
            try {
                // The payload must be a Byte; a null or wrongly typed payload is caught and
                // skipped, but the window update below still runs.
                byte space = (Byte) data;

                // Space 0 refreshes the in bin and 1 the out bin; the fall-through from 1 into
                // default only breaks.
                switch (space) {
                case 0:
                    panel.refreshInBinAsync();
                    break;

                case 1:
                    panel.refreshOutBinAsync();
                default:
                    break;
                }
            } catch (Exception ignore) {
            }
            panel.scheduleWindowUpdate();
            break;

        case LICENSEREFRESHED:
            panel.refreshUsageAsync();
            break;
        case FILERECEIVED: {
            panel.refreshUsageAsync();
            // The sender is normalized before it is shown, and the received attachment is then
            // opened.
            Transfer t = Transfer.class.cast(data);
            panel.scheduleWindowUpdate();
            panel.showNotification("File Received", t.fileName
                    + " received from " + HttpTransfer.normalize(t.fromUser),
                    NotificationType.INFO);
            panel.openAttachmentAsync(t);
            panel.setIndeterminateProgressAsync(false);
            break;
        }
        case FILESENT: {
            panel.refreshUsageAsync();
            Transfer t = Transfer.class.cast(data);
            panel.showNotification("File Sent", t.fileName + " sent to "
                    + HttpTransfer.normalize(t.toUser), NotificationType.INFO);
            panel.scheduleWindowUpdate();
            panel.setIndeterminateProgressAsync(false);
            break;
        }
        case QUOTAFINISHED:
            // The message text is read from the client at the moment the event arrives.
            panel.showNotification("License Limit Reached", EldanexClient
                    .getInstance().getQuotaMessage(), NotificationType.WARNING);
            break;
        case MESSAGE:
            SwingUtilities.invokeLater(new ChatMessageTask(this, data));
            break;
        case WEBDROPDISABLED:
            // A null payload is skipped so that no empty notification appears; PROBLEM and
            // SENTFILESMISSING follow the same rule.
            if (data != null)
                panel.showNotification("Wed Drop disabled", data.toString(),
                        NotificationType.ERROR);
            break;
        case PROBLEM:
            if (data != null)
                panel.showNotification("Problem", data.toString(), NotificationType.ERROR);
            break;
        case PENDINGCONNECTION:
            try {
                // A payload that is not a Map is caught and dropped without asking the user
                // anything.
                Map requestDescription = (Map) data;
                panel.showConnectionRequest(requestDescription);
            } catch (Exception ignore) {
            }
            break;
        case ACCOUNTDEACTIVATED:
            // Both account-ending events run through a queued task, since each one shows a modal
            // dialog and quits.
            SwingUtilities.invokeLater(new DeactivatedTask(this, data));
            break;
        case FORCELOGOUT:
            SwingUtilities.invokeLater(new LogoutTask(this, data));
            break;
        case SENTFILESMISSING:
            if (data != null)
                panel.showNotification("Missing files", "Message " + data
                        + " is missing files.", NotificationType.ERROR);
            break;
        default:
            break;
        }
    }

}
