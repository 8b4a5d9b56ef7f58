/*
 * Pulls one incoming file from a peer or relay with an HTTP GET on the executor, then chains to
 * the next pending file from the same sender. The headers describe a Transfer that startDownload
 * has already put in TransferManager.transfers, including the resume offset, and HttpUtil.get
 * reads the data for that Transfer. Whatever the outcome, the finally block removes the transfer
 * from the shared list and fires progress and end events. startDownload is reached only after a
 * successful receive, because the catch returns.
 */
package com.torlevel.eldanex.core;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

final class ReceiveTask implements Runnable {

    private String url;
    private Transfer transfer;
    private String user;

    /**
     * pendingReceiving is handed unchanged to startDownload after success, so the next file from
     * the same sender can be pulled.
     */
    ReceiveTask(String url, Transfer t, String pendingReceiving) {
        this.url = url;
        this.transfer = t;
        this.user = pendingReceiving;
    }

    @Override
    public final void run() {
        try {
            Map headers = new HashMap();
            headers.put(EldanexService.txnId, transfer.uniqueKey);
            headers.put(EldanexService.type, "RCV");
            headers.put(EldanexService.fromField, transfer.from);
            headers.put(EldanexService.deviceIdFrom, transfer.fromName);
            headers.put(EldanexService.toPeer, ClientManager.getInstance().getUserEmail());
            headers.put(EldanexService.remoteKey, transfer.toHost);
            // size
            headers.put(EldanexService.deviceSize, Long.toString(transfer.size));
            // offset
            headers.put(EldanexService.offset, Long.toString(transfer.offset));
            // which file
            headers.put(EldanexService.fileName, URLEncoder.encode(transfer.fileName, "UTF-8"));
            // Name and subject are URL-encoded as UTF-8 so characters that are not allowed in
            // header values can be carried.
            headers.put(EldanexService.subject, URLEncoder.encode(transfer.subject, "UTF-8"));
            headers.put(EldanexService.spaceId, transfer.toPort);
            headers.put(EldanexService.fileId, transfer.toName);

            headers.put(EldanexService.webdropCode, "false");
            headers.put(EldanexService.client, ClientManager.getInstance().deviceName);
            // start
            HttpUtil.get(transfer, url, headers);

            // Reached only when HttpUtil.get returned without throwing.
            ClientManager.getInstance().markReceived(transfer);
        } catch (Exception excPtr) {
            // failed
            transfer.status = 27;
            // Returning here skips the chained startDownload below, though the finally block still
            // runs.
            ClientManager.getInstance().markFailed(transfer);
            return;
        } finally {
            ClientManager.getInstance().notifyEvent(EventType.XFERPROGRESSCHANGED, transfer);
            // The list is shared with other tasks and with the TransferManager queries, so removal
            // takes its lock.
            synchronized (TransferManager.transfers) {
                TransferManager.transfers.remove(transfer);
            }
            ClientManager.getInstance().notifyEvent(EventType.XFERENDED, transfer);
        }

        // startDownload itself returns early if another receive from this device is active or the
        // sender is offline.
        TransferManager.startDownload(transfer.from, user);
    }
}
