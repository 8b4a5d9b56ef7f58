/*
 * Routes client events to the main window. Each event is logged at INFO, then handled by type:
 * transfer events refresh usage, status and the busy state and post notices, and space changes
 * reload the inbox or outbox. Message, connection-status and deactivation events go to the
 * window's transferProgressListener. Forced logout and the file-received notification are queued
 * onto the Swing event thread, while the update check starts on the thread that delivered the
 * event.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.support.Updater;
import com.torlevel.eldanex.desktop.ui.transfers.TransferPanel;
import com.torlevel.eldanex.transfer.EldanexService;
import com.torlevel.eldanex.transfer.EventListener;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.transfer.LogLevel;
import com.torlevel.eldanex.transfer.Transfer;
import com.jallevel.common.util.NotificationType;

import java.util.Map;

import javax.swing.SwingUtilities;

final class ClientEventHandler implements EventListener {
    /**
     * Shared with the tasks this handler creates, which reach the window's frame and shutdown
     * through it.
     */
    final MainPanel mainFrame;

    ClientEventHandler(MainPanel mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public final void onEvent(EventType eventType, Object data) {
        // Logging comes before the switch, so even event types handled nowhere below are recorded.
        EldanexService.getInstance().log(new StringBuilder("Event:").append(eventType).toString(), LogLevel.INFO);
        switch(eventType) {
            case MESSAGE:
                // MainPanel's own handler (AppEventListener2) queues the Swing task for its window,
                // here and for CONNECTIONSTATUSCHANGED and ACCOUNTDEACTIVATED.
                this.mainFrame.transferProgressListener.accept(eventType, data);
                break;
            // A payload that is not a Transfer throws ClassCastException out of onEvent before the
            // notice is shown.
            case FILERECEIVED:
                this.mainFrame.refreshUsage();
                Transfer transfer = Transfer.class.cast(data);
                this.mainFrame.updateStatus();
                this.mainFrame.showNotice("File Received", transfer.fileName + " received from " + EldanexService.getInstance().getFirstName(transfer.fromUser), NotificationType.INFO);
                // The notice and status updates run on the calling thread; only the notify task is
                // queued.
                SwingUtilities.invokeLater(new NotifyTask(this.mainFrame, transfer));
                this.mainFrame.updateBusyState(false);
                break;
            case FILESENT:
                this.mainFrame.refreshUsage();
                transfer = Transfer.class.cast(data);
                this.mainFrame.showNotice("File Sent", transfer.fileName + " sent to " + EldanexService.getInstance().getFirstName(transfer.toUser), NotificationType.INFO);
                this.mainFrame.updateStatus();
                this.mainFrame.updateBusyState(false);
                break;
            // Each progress update refreshes TransferPanel for that transfer and marks the window
            // busy; FILERECEIVED, FILESENT and XFERENDED clear it.
            case XFERPROGRESSCHANGED:
                TransferPanel.refresh(Transfer.class.cast(data));
                this.mainFrame.updateBusyState(true);
                break;
            case XFERENDED:
                this.mainFrame.updateBusyState(false);
                break;
            case SPACECHANGED:
                try {
                    // The payload must be a Byte, the type of the changed space: 0 (received)
                    // reloads the inbox, 1 (sent) the outbox, and any other value changes nothing.
                    // A null or non-Byte payload throws here and is caught.
                    switch((Byte)data) {
                        case 0:
                            this.mainFrame.refreshInbox();
                            break;
                        case 1:
                            this.mainFrame.refreshOutbox();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // a missing or non-byte payload only skips the inbox/outbox reload
                }

                // The tab refresh runs whether or not the inbox/outbox reload succeeded.
                this.mainFrame.updateStatus();
                break;
            case PENDINGCONNECTION:
                // Both paths return at once; a non-Map payload or a failure inside
                // notifyPendingMessages is dropped without logging.
                try {
                    this.mainFrame.notifyPendingMessages((Map)data);
                    return;
                } catch (Exception e) {
                    return;
                }
            case CONNECTIONSTATUSCHANGED:
                this.mainFrame.transferProgressListener.accept(eventType, data);
                break;
            case LICENSEREFRESHED:
                this.mainFrame.refreshUsage();
                break;
            case QUOTAFINISHED:
                this.mainFrame.showNotice("License Limit Reached", EldanexService.getInstance().quotaMessage(), NotificationType.WARNING);
                break;
            case PROBLEM:
                // Here and for WEBDROPDISABLED, a null payload shows nothing; otherwise its string
                // form becomes the error notice.
                if (data != null) {
                    this.mainFrame.showNotice("Problem", data.toString(), NotificationType.ERROR);
                }
                break;
            case WEBDROPDISABLED:
                if (data != null) {
                    this.mainFrame.showNotice("Wed Drop disabled", data.toString(), NotificationType.ERROR);
                }
                break;
            case ACCOUNTDEACTIVATED:
                this.mainFrame.transferProgressListener.accept(eventType, data);
                break;
            case FORCELOGOUT:
                // The payload becomes the dialog text; shutdown follows later on the Swing event
                // thread.
                SwingUtilities.invokeLater(new ForcedCloseTask(this, data));
                break;
            // Unlike the queued tasks, the update check starts directly on the calling thread.
            case CHECKUPDATE:
                (new Updater(this.mainFrame.frame, true)).startUpdate();
                break;
            // Other event types are only logged.
            default:
                break;
        }

    }
}
