/*
 * Routes core client events to MainPanel actions, chosen by an EventType switch on the payload
 * type. Status, chat, account-deactivated and forced-logout events are wrapped in runnables that
 * receive this dispatcher and the payload and are posted with SwingUtilities.invokeLater, while
 * every other case calls the frame directly on the calling thread. Transfer events drive the
 * frame's busy flag: XFERSTARTED sets it, and FILERECEIVED, FILESENT and XFERENDED clear it.
 */
package com.torlevel.eldanex.ui.widgets;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.FileTransfer;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.StreamUtils;

import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Adapter that routes core client events into MainPanel UI actions.
 */
final class ClientEventDispatcher implements PairHandler {
    /**
     * Set once in the constructor; every case in handle acts on this panel.
     */
    final MainPanel		frame;

    /**
     * Construct with frame reference.
     *
     * @param mainPanel
     *            owner frame
     */
    ClientEventDispatcher(MainPanel mainPanel) {
        frame = mainPanel;
    }

    /**
     * Handle core events and update UI state.
     *
     * @param eventType
     *            event type from core
     * @param eventData
     *            event payload
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void handle(Object eventType, Object eventData) {
        // A non-EventType argument throws ClassCastException here and a null one throws
        // NullPointerException, so callers must pass an EventType.
        switch ((EventType) eventType) {
            case CONNECTIONSTATUSCHANGED :
                // Deferred to the Swing event thread, which handles it after this call has
                // returned.
                SwingUtilities.invokeLater(new StatusUpdater(this, eventData));
                break;
            case FILERECEIVED :
                frame.updateUsage();
                // The payload must be a FileTransfer or Class.cast throws; the notification reads
                // like "a.txt received from" followed by the sender's display name.
                FileTransfer transfer = FileTransfer.class.cast(eventData);
                frame.scheduleUiUpdate();
                frame.showNotification(
                        "File Received",
                        new StringBuilder().append(transfer.fileName).append(" received from ")
                                .append(ContactManager.getInstance().getDisplayName(transfer.sender)).toString(),
                        com.jallevel.common.util.MessageType.INFO);

                // The match is case-sensitive. Only senders containing "Eldanex" also fire or queue
                // SHOWMESSAGE with this transfer's id.
                if (transfer.sender.contains("Eldanex") == true) {
                    Events.fireOrQueue(EventType.SHOWMESSAGE, transfer.txnId);
                }
                // Cleared last, so the panel stays busy until the counters, refresh and
                // notification have been issued.
                frame.setBusy(false);
                break;
            case FILESENT :
                frame.updateUsage();
                FileTransfer xfer = FileTransfer.class.cast(eventData);
                frame.showNotification(
                        "File Sent",
                        new StringBuilder().append(xfer.fileName).append(" sent to ")
                                .append(ContactManager.getInstance().getDisplayName(xfer.recipient)).toString(),
                        com.jallevel.common.util.MessageType.INFO);
                frame.scheduleUiUpdate();
                frame.setBusy(false);
                break;
            case QUOTAFINISHED :
                // The figure is read from AccountManager when the event arrives and formatted by
                // StreamUtils.formatSize.
                frame.showNotification("License Limit Reached", //$NON-NLS-1$
                        new StringBuilder()
                                .append("Send or receive failed because only ") //$NON-NLS-1$
                                .append(StreamUtils.formatSize(AccountManager.getRemainingBytesNow()))
                                .append(" remain.").toString(), //$NON-NLS-1$
                        com.jallevel.common.util.MessageType.WARNING);
                break;
            case MESSAGE :
                SwingUtilities.invokeLater(new ChatNotifier(this, eventData));
                break;
            case XFERSTARTED :
                // Busy is set before the inbox is shown; one of the transfer-completion cases is
                // expected to clear it later.
                frame.setBusy(true);
                frame.showInbox();
                break;
            case XFERENDED :
                frame.setBusy(false);
                break;
            case PENDINGCONNECTION :
                try {
                    // Any exception, including a payload that is not a Map, is caught and dropped,
                    // so a bad payload shows nothing.
                    frame.showInboxMap((Map) eventData);
                } catch (Exception snh) {
                }
                break;
            case LICENSEREFRESHED :
                frame.updateUsage();
                break;
            case WEBDROPDISABLED :
                // A null payload is skipped because toString would throw on it.
                if (eventData != null) {
                    frame.showNotification("Wed Drop disabled", eventData.toString(), com.jallevel.common.util.MessageType.ERROR);
                }
                break;
            case PROBLEM :
                // Same null guard as above: a problem event without a payload shows no
                // notification.
                if (eventData != null) {
                    frame.showNotification("Problem", eventData.toString(), com.jallevel.common.util.MessageType.ERROR);
                }
                break;
            case ACCOUNTDEACTIVATED :
                SwingUtilities.invokeLater(new AccountDeactivatedNotice(this, eventData));
                break;
            case FORCELOGOUT :
                SwingUtilities.invokeLater(new CloseNotice(this, eventData));
                break;
            case NOTIFY :
                try {
                    Map map = (Map) eventData;
                    // Both subject and description keys must be present; a missing one throws on
                    // toString, the catch drops it, and no notification appears.
                    frame.showNotification(map.get(ProtocolKeys.subject).toString(), map.get(ProtocolKeys.description).toString(),
                            com.jallevel.common.util.MessageType.INFO);
                } catch (Exception snh) {
                }
                break;
            // Event types without a case here are ignored.
            default :
                break;
        }
    }
}
