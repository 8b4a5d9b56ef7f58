/*
 * Uploads one outgoing file with an HTTP POST on the executor, for a transfer that queueTransfer
 * has already added to TransferManager.transfers. The headers carry the file's current length and
 * last-modified time, the resume offset and the URL-encoded name and subject, and HttpUtil.post
 * sends the data for that Transfer. On success the status becomes sent (26) and FILESENT fires; on
 * any exception it becomes failed (27). Either way the finally block calls cleanupTransfer,
 * removes the transfer from the shared list and fires progress and end events.
 */
package com.torlevel.eldanex.core;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

final class SendTask implements Runnable {

    private Transfer transfer;
    /**
     * Resume offset for the offset header, supplied by the caller alongside the Transfer rather
     * than read from it.
     */
    private long offset;
    private String url;
    /**
     * Transaction id; the txnId header is added only when this is not null.
     */
    private String tag;

    SendTask(Transfer t, long offset, String url, String txnId) {
        this.transfer = t;
        this.offset = offset;
        this.url = url;
        this.tag = txnId;
    }

    @Override
    public final void run() {
        try {
            try {
                // post map
                Map headers = new HashMap();
                if (tag != null) {
                    headers.put(EldanexService.txnId, tag);
                }
                headers.put(EldanexService.type, "SND");
                headers.put(EldanexService.fromField, ClientManager.getInstance().getUserEmail());
                headers.put(EldanexService.deviceIdFrom, transfer.fromName);
                headers.put(EldanexService.toPeer, transfer.to);
                headers.put(EldanexService.remoteKey, transfer.toHost);
                // size
                headers.put(EldanexService.deviceSize, Long.toString(transfer.file.length()));
                // The size header above is the file's length at send time, taken from the File,
                // not from the Transfer's stored size.
                headers.put(EldanexService.offset, Long.toString(offset));
                // which file
                headers.put(EldanexService.fileName,
                        URLEncoder.encode(transfer.file.getName(), "UTF-8"));
                headers.put(EldanexService.fileId, transfer.toName);
                headers.put(EldanexService.subject,
                        URLEncoder.encode(transfer.subject, "UTF-8"));
                headers.put(EldanexService.spaceId, transfer.toPort);
                headers.put(EldanexService.wd, "false");
                // File.lastModified gives milliseconds since the epoch, or 0 when the file does
                // not exist.
                headers.put(EldanexService.created, Long.toString(transfer.file.lastModified()));
                headers.put(EldanexService.client, ClientManager.getInstance().deviceName);
                // send
                HttpUtil.post(transfer, url, headers);
                // sent
                transfer.status = 26;
                // Only reached when post returned normally, so FILESENT never fires for a failed
                // upload.
                ClientManager.getInstance().notifyEvent(EventType.FILESENT, transfer);

            } catch (Exception excPtr) {
                // failed
                transfer.status = 27;
            } finally {
                ClientManager.getInstance().cleanupTransfer(transfer, transfer.file);
                // The progress event fires first with the final status, then the transfer is
                // removed under the list lock, then XFERENDED fires, so an end listener no longer
                // finds it in transfers.
                ClientManager.getInstance().notifyEvent(EventType.XFERPROGRESSCHANGED, transfer);
                synchronized (TransferManager.transfers) {
                    TransferManager.transfers.remove(transfer);
                }
                ClientManager.getInstance().notifyEvent(EventType.XFERENDED, transfer);
            }
        } catch (Exception excPtr) {
        }
    }
}
