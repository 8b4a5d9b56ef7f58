/*
 * Pushes a zip of one space's files to another user's device as the body of a single HTTP POST,
 * run on the transfer executor. run builds the header map from the stored target fields and this
 * device's identity, opens the connection in chunked mode, and lets TransferManager.sendZipped
 * write the archive straight into the request body. Any exception, including one thrown while
 * opening the connection, is reported as a PROBLEM event instead of propagating.
 */
package com.torlevel.eldanex.core;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

final class ZipUploadTask implements Runnable {

    /**
     * Holds the value passed as txnId; it is sent as the txnId header only when it is not null.
     */
    private String tag;
    private String toUser;
    /**
     * Holds the value passed as toDeviceId; it is sent as the deviceIdTo header and passed on to
     * sendZipped.
     */
    private String remotePath;
    private String url;
    private String folder;
    /**
     * query holds the note and reference holds the tag; both are only passed through to
     * sendZipped.
     */
    private String query;
    private String reference;

    ZipUploadTask(String txnId, String toUserEmail, String toDeviceId, String sendUrl, String spaceId,
            String note, String tag) {
        this.tag = txnId;
        this.toUser = toUserEmail;
        this.remotePath = toDeviceId;
        this.url = sendUrl;
        this.folder = spaceId;
        this.query = note;
        this.reference = tag;
    }

    @Override
    public final void run() {
        try {
            // post map
            Map headers = new HashMap();
            if (tag != null) {
                headers.put(EldanexService.txnId, tag);
            }
            headers.put(EldanexService.type, "SND");
            headers.put(EldanexService.fromField, ClientManager.getInstance().getUserEmail());
            headers.put(EldanexService.deviceIdFrom, ClientManager.getInstance().getDeviceId());
            headers.put(EldanexService.toPeer, toUser);
            headers.put(EldanexService.deviceIdTo, remotePath);

            // size unknown
            headers.put(EldanexService.deviceSize, "-1");
            headers.put(EldanexService.client, ClientManager.getInstance().deviceName);
            // for data push
            HttpURLConnection conn = HttpUtil.openConnection2(url, "POST", headers);
            try {
                // The zip length is not known in advance, so chunked mode lets the body stream out
                // without HttpURLConnection buffering it all to compute Content-Length.
                conn.setChunkedStreamingMode(HttpUtil.chunkSize);
                OutputStream ot = conn.getOutputStream();

                TransferManager.sendZipped(toUser, remotePath, folder, ot, query, reference);

                ot.flush();
                ot.close();
            } catch (Exception sendExc) {
                // Disconnect only on failure, then rethrow so the outer catch raises the
                // user-visible event.
                conn.disconnect();
                throw sendExc;
            }

        } catch (Exception excPtr) {
            ClientManager.getInstance().dispatchEventQueued(EventType.PROBLEM,
                    "Sending files to " + toUser + " failed: " + excPtr.getMessage());
        }
    }
}
