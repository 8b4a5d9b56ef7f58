/*
 * Coordinates file transfers between this device and peers through one shared, lock-guarded list
 * of active Transfer objects and a cached thread pool. Incoming files are either pulled, where
 * startDownload picks a route, may notify the sender and submits a ReceiveTask, or pushed in,
 * where receiveStream copies a supplied stream to disk. Outgoing files are posted by a SendTask
 * from queueTransfer, written to a caller's stream by sendToStream, or packed into a zip by
 * sendZip. These paths add their Transfer to the list before moving data and remove it in a
 * finally block, firing XFERPROGRESSCHANGED and then XFERENDED. The has*Transfer queries and
 * getStatusHtml read the same list under the same lock.
 */
package com.torlevel.eldanex.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class TransferManager {

    /**
     * A raw LinkedList is not thread-safe on its own, so all uses here synchronize on the list
     * object. Duplicate checks use contains, so they depend on Transfer's equals.
     */
    final static List transfers = new LinkedList();
    /**
     * A cached pool gives each submitted task an idle or new thread, so there is no cap on how
     * many transfers run at once.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Returns true if a status-25 (outgoing) transfer whose toHost matches remoteKey, ignoring
     * case, is listed; the scan stops at the first match.
     */
    public static boolean hasSendingTransfer(String remoteKey) {
        boolean hasSending = false;

        synchronized (transfers) {
            Iterator i = transfers.iterator();
            Transfer tempTransfer;
            while (i.hasNext()) {
                tempTransfer = (Transfer) i.next();
                if (tempTransfer.toHost.equalsIgnoreCase(remoteKey)) {
                    // 25: outgoing transfer
                    if (tempTransfer.status == 25) {
                        hasSending = true;
                        break;
                    }
                }
            }
        }

        return hasSending;
    }

    /**
     * Same scan for incoming transfers: matches fromName against pendingReceiving, ignoring case,
     * with status 22. startDownload uses it to allow only one pull at a time per pendingReceiving
     * value.
     */
    public static boolean hasReceivingTransfer(String pendingReceiving) {
        boolean hasSending = false;

        synchronized (transfers) {
            Iterator i = transfers.iterator();
            Transfer tempTransfer;
            while (i.hasNext()) {
                tempTransfer = (Transfer) i.next();
                if (tempTransfer.fromName.equalsIgnoreCase(pendingReceiving)) {
                    // 22: incoming transfer
                    if (tempTransfer.status == 22) {
                        hasSending = true;
                        break;
                    }
                }
            }
        }

        return hasSending;
    }

    /**
     * Called again by ReceiveTask and receiveStream after each successful receive, so files from
     * one sender are pulled one after another rather than in parallel.
     */
    public static void startDownload(String from, String pendingReceiving) {
        // check transfering now
        if (TransferManager.hasReceivingTransfer(pendingReceiving)) {
            return;
        }

        // Boolean.parseBoolean treats a missing or non-"true" isOnline value as false, so the
        // sender counts as offline and nothing starts.
        if (!Boolean.parseBoolean((String)
                ClientManager.getInstance().getRecord(from, pendingReceiving).get(
                EldanexService.isOnline))) {
            return;
        }

        // When nothing is pending for this sender, resendTo(from) is called and no receive starts.
        Map pendingMap = ClientManager.getInstance().getRecordById(from);
        if (pendingMap == null || pendingMap.isEmpty()) {
            ClientManager.getInstance().resendTo(from);
            return;
        }

        // The pending size is stored as a decimal string. When the quota check fails,
        // notifyLowDisk informs the user and the sender, clears the pending entry, and nothing is
        // received.
        long size = Long.parseLong((String) pendingMap.get(EldanexService.deviceSize));
        if (!ClientManager.getInstance().hasQuotaFor(size)) {
            notifyLowDisk((String) pendingMap.get(EldanexService.spaceId), (String) pendingMap.get(
                    EldanexService.fileId),
                    (String) pendingMap.get(EldanexService.fileName),
                    from, pendingReceiving);
            return;
        }

        // get file
        File f = ClientManager.resolveFile((String) pendingMap.get(EldanexService.subject),
                (String) pendingMap.get(EldanexService.owner),
                (String) pendingMap.get(EldanexService.fileName),
                (String) pendingMap.get(EldanexService.spaceId));
        // build transfer
        Transfer t = new Transfer(from, pendingReceiving, ClientManager.getInstance().getUserEmail(),
                ClientManager.getInstance().getDeviceId(), (String) pendingMap.get(EldanexService.subject),
                (String) pendingMap.get(EldanexService.spaceId),
                (String) pendingMap.get(EldanexService.fileId),
                f, size, f.length(),
                (byte) 22, ClientManager.getInstance().shouldEncrypt(from, pendingReceiving));

        // find a working IP
        byte toPeerType = Byte.parseByte(
                ClientManager.getInstance().getRecordField(t.from, t.fromName,
                EldanexService.peerType));
        // The Transfer above takes the local file's current length as its offset, so a partly
        // written file is resumed where it stops, and it starts with status 22 (incoming).
        // toPeerType comes from the sender's record and connectionLevel describes this device;
        // together they choose the route below.
        byte connectionLevel = ClientManager.getInstance().getConnectionLevel();

        // Route results: remoteIp and remotePort are the address used; sfxForPullToSend is the
        // path suffix given to the sender; sfxForPullToReceive is the suffix this device GETs;
        // sendNotification says whether the sender is told to start; startReceiving says whether a
        // ReceiveTask is submitted.
        String sfxForPullToSend = "";
        String sfxForPullToReceive = "";
        boolean sendNotification;
        boolean startReceiving;
        String remoteIp;
        String remotePort;
        // Local peers of type 1 or 2 are pulled from the sender's internal address. Otherwise a
        // connection level of 1 or 2 gives the sender this device's internal address to push to,
        // and any other level uses this device's relay address with both notify and receive.
        if (ClientManager.getInstance().isLocalPeer(t.from, t.fromName)) {
            // local peer
            if (toPeerType == 1 || toPeerType == 2) {
                // pull directly from the peer's internal address
                remotePort = ClientManager.getInstance().getRecordField(
                        from, pendingReceiving, EldanexService.httpPort);
                remoteIp = ClientManager.getInstance().getRecordField(
                        from, pendingReceiving, EldanexService.internalIp);
                sendNotification = false;
                startReceiving = true;
                sfxForPullToReceive = "rdx";
            } else {
                if (connectionLevel == 2 || connectionLevel == 1) {
                    // the sender connects to this device
                    remotePort = ClientManager.getInstance().getRecordField(
                            ClientManager.getInstance().getUserEmail(),
                            ClientManager.getInstance().getDeviceId(), EldanexService.httpPort);
                    remoteIp = ClientManager.getInstance().getRecordField(
                            ClientManager.getInstance().getUserEmail(),
                            ClientManager.getInstance().getDeviceId(), EldanexService.internalIp);
                    sfxForPullToSend = "sdx";
                    sendNotification = true;
                    startReceiving = false;
                } else {
                    // relay
                    sendNotification = true;
                    startReceiving = true;
                    sfxForPullToSend = "sfx";
                    sfxForPullToReceive = "rfx";
                    remotePort = ClientManager.getInstance().getRecordField(
                            ClientManager.getInstance().getUserEmail(),
                            ClientManager.getInstance().getDeviceId(),
                            EldanexService.relPort);
                    remoteIp = ClientManager.getInstance().getRecordField(
                            ClientManager.getInstance().getUserEmail(),
                            ClientManager.getInstance().getDeviceId(), EldanexService.relIp);
                }
            }
        } else {
            // Remote peers are pulled directly only for type 2, from the sender's external
            // address. A connection level of exactly 2 lets the sender push to this device's
            // external address, and anything else uses the relay.
            if (toPeerType == 2) {
                // pull directly from the peer's external address
                remotePort = ClientManager.getInstance().getRecordField(
                        from, pendingReceiving, EldanexService.httpPort);
                remoteIp = ClientManager.getInstance().getRecordField(
                        from, pendingReceiving,
                        EldanexService.externalIp);
                sendNotification = false;
                startReceiving = true;
                sfxForPullToReceive = "rdx";
            } else {
                if (connectionLevel == 2) {
                    // no relay
                    sendNotification = true;
                    startReceiving = false;
                    remotePort = ClientManager.getInstance().getRecordField(
                            ClientManager.getInstance().getUserEmail(),
                            ClientManager.getInstance().getDeviceId(), EldanexService.httpPort);
                    remoteIp = ClientManager.getInstance().getRecordField(
                            ClientManager.getInstance().getUserEmail(),
                            ClientManager.getInstance().getDeviceId(), EldanexService.externalIp);
                    sfxForPullToSend = "sdx";
                } else {
                    // relay
                    sendNotification = true;
                    startReceiving = true;
                    remotePort = ClientManager.getInstance().getRecordField(
                            ClientManager.getInstance().getUserEmail(),
                            ClientManager.getInstance().getDeviceId(),
                            EldanexService.relPort);
                    remoteIp = ClientManager.getInstance().getRecordField(
                            ClientManager.getInstance().getUserEmail(),
                            ClientManager.getInstance().getDeviceId(), EldanexService.relIp);
                    sfxForPullToSend = "sfx";
                    sfxForPullToReceive = "rfx";
                }
            }
        }

        // Whatever route was chosen, a null or empty address forces the fixed relay host on port
        // 80 with notify-and-receive; for example, a local type-1 peer whose record lacks
        // internalIp ends up here.
        if (remoteIp == null || remoteIp.length() <= 0) {
            // relay
            remotePort = "80";
            remoteIp = "www.filerelay.example";
            sendNotification = true;
            startReceiving = true;
            sfxForPullToSend = "sfx";
            sfxForPullToReceive = "rfx";
        }

        // ask the sender to start sending
        if (sendNotification) {

            StringBuilder startSend = new StringBuilder();
            startSend.append(ClientManager.formatField(EldanexService.fileId, t.toName));
            startSend.append(
                    ClientManager.formatField(EldanexService.ip, ClientManager.getInstance().getPublicIp()));
            startSend.append(ClientManager.formatField(EldanexService.spaceId, t.toPort));
            startSend.append(ClientManager.formatField(EldanexService.txnId, t.uniqueKey));
            startSend.append(ClientManager.formatField(EldanexService.offset, Long.toString(t.offset)));
            startSend.append(ClientManager.formatField(EldanexService.uri,
                    "http://" + remoteIp + ":" + remotePort + "/eldanex2be/" + sfxForPullToSend));
            startSend.append(ClientManager.formatField(EldanexService.client,
                    ClientManager.getInstance().deviceName));

            ClientManager.getInstance().sendNotification(t.from, pendingReceiving, "2",
                    startSend.toString());
        }

        // open stream and start receiving
        try {
            // In both push routes sfxForPullToReceive stays empty, but startReceiving is false
            // there, so this URL goes unused.
            String urlReceive = "http://" + remoteIp + ":" + remotePort + "/eldanex2be/" + sfxForPullToReceive;
            if (startReceiving) {
                // The transfer is listed before the task is submitted, so hasReceivingTransfer
                // already sees it and a second startDownload for the same sender returns early.
                // When only the sender is notified, nothing is listed and no task runs on this
                // side.
                synchronized (transfers) {
                    transfers.add(t);
                }
                ReceiveTask task = new ReceiveTask(urlReceive, t, pendingReceiving);
                executor.submit(task);
            }
        } catch (Exception excPtr) {
        }
    }

    public static void receiveStream(String fromDevice, String toUserEmail, String subject,
            String owner, String spaceId, String fileId, String fileName,
            long size, long offset, InputStream he, boolean isWebDrop, String note) throws IOException {

        // check webdrop allowed
        try {
            // Web drops are refused when the webdropAllowed preference, read with trueText as its
            // default, does not parse as true. Exceptions during this check are ignored and the
            // call carries on.
            if (isWebDrop) {
                boolean allowed = Boolean.parseBoolean(
                        ClientManager.getInstance().getPreference(EldanexService.webdropAllowed,
                                EldanexService.trueText));
                if (!allowed) {
                    ClientManager.getInstance().notifyEvent(EventType.WEBDROPDISABLED,
                            "Web Drop attempted but it has been disabled it. Check Settings.");
                    return;
                }
            }
        } catch (Exception excPtr) {
        }

        // quote
        if (isWebDrop && ClientManager.getInstance().getRemainingQuota() < (size - offset)) {
            // notify again
            ClientManager.getInstance().notifyEvent(EventType.QUOTAFINISHED, "");
            // For web drops the quota is compared with the bytes still to come, size minus offset;
            // for example, size 1000 and offset 400 need 600 remaining.
            he.close();
            return;
        }

        // use the stored file name if the file is known
        Map mapInfo;
        try {
            // If the space already has an entry for fileId, its stored fileName replaces the name
            // the peer sent; lookup errors leave the peer's name in place.
            mapInfo = ClientManager.getInstance().mapFor(spaceId, fileId);
            if (mapInfo != null && !mapInfo.isEmpty()) {
                fileName = (String) mapInfo.get(EldanexService.fileName);
            }
        } catch (Exception excPtr) {
        }

        // get file
        File f = ClientManager.resolveFile(subject, owner, fileName, spaceId);
        // get size and allowed or not
        if (!ClientManager.getInstance().hasQuotaFor(size)) {
            // Unlike the web-drop check above, this asks hasQuotaFor the full size, not size minus
            // offset, and it applies to every push.
            notifyLowDisk(spaceId, fileId, fileName, fromDevice, toUserEmail);
            return;
        }

        // Within this method a web drop is always unencrypted: the flag is cleared before the
        // Transfer is built and again on the Transfer itself.
        boolean	isEncrypted = ClientManager.getInstance().shouldEncrypt(fromDevice, toUserEmail);
		if (isWebDrop)
		{
			isEncrypted = false;
		}
        // build transfer
        Transfer t = new Transfer(fromDevice, toUserEmail, ClientManager.getInstance().getUserEmail(),
                ClientManager.getInstance().getDeviceId(), subject, spaceId, fileId, f, size, offset,
                (byte) 22, isEncrypted);

        // isDownload marks a web drop; getStatusHtml prints it as the wd marker.
        if (isWebDrop) {
            t.isEncrypted = false;
        }
        // additional info
        t.isDownload = isWebDrop;
        t.note = note;

        synchronized (transfers) {
            // A transfer equal to one already listed makes this call return without reading the
            // stream.
            if (transfers.contains(t)) {
                return;
            }
            transfers.add(t);
        }

        // if being received first time
        if (isWebDrop && ClientManager.getInstance().getSpaceInfo(spaceId).isEmpty()) {
            // A web drop into a space this device has no info for first creates a record from the
            // sender's details, with byte 0 and the current date.
            ClientManager.getInstance().addRecord(fromDevice, subject, owner, spaceId,
                    (byte) 0, new Date());
        }

        try {
            try {
                // The stream is registered under the transfer's unique key for the duration of the
                // copy; forgetStreams in the finally block removes it.
                HttpUtil.addInputStream(t.uniqueKey, he);
                CryptoUtils.transferFileIn(t, HttpUtil.chunkSize, he);
                // received
                t.status = 23;
                ClientManager.getInstance().completeTransfer(t, f, isWebDrop);
            } catch (Exception excPtr) {
                // failed
                t.status = 27;
                // Failed web drops skip markFailed. The exception is rethrown to the caller after
                // the finally block has run.
                if (!isWebDrop) {
                    ClientManager.getInstance().markFailed(t);
                }

                throw excPtr;
            }
        } finally {
            HttpUtil.forgetStreams(t.uniqueKey);
            ClientManager.getInstance().notifyEvent(EventType.XFERPROGRESSCHANGED, t);
            synchronized (transfers) {
                transfers.remove(t);
            }
            ClientManager.getInstance().notifyEvent(EventType.XFERENDED, t);

            // start next download automatically
            if (!isWebDrop && t.status != 27) {
                // A failure leaves status 27, so only successful non-web-drop receives chain to
                // the next pending file from the same sender.
                startDownload(fromDevice, toUserEmail);
            }
        }
    }

    /**
     * Creates an outgoing Transfer and hands it to a SendTask; returns without doing anything when
     * canQueue refuses.
     */
    public static void queueTransfer(String pullAccountId, String pullDeviceId,
            String pullSpaceId, String fileId, long offset,
            String url, boolean isLocal, String note, String tag, String txnId,
            String mode) {

        if (!ClientManager.getInstance().canQueue(
                pullAccountId, pullDeviceId, pullSpaceId, fileId, offset)) {
            return;
        }

        // get map
        Map spaceMap = ClientManager.getInstance().getSpaceInfo(pullSpaceId);
        Map pendingMap = ClientManager.getInstance().mapFor(pullSpaceId, fileId);
        File f;
        // In stn mode the file sent is not the one at fileId's uri: that entry's fileId field
        // names another entry, whose uri is used after ensureUniqueFile.
        if (mode != null && mode.equalsIgnoreCase("stn")) {
            Map toSend = ClientManager.getInstance().mapFor(pullSpaceId, (String) pendingMap.get(EldanexService.fileId));
            f = new File((String) toSend.get(EldanexService.uri));
            f = ClientManager.getInstance().ensureUniqueFile(f);
        } else {
            f = new File((String) pendingMap.get(EldanexService.uri));
        }

        // Local transfers are never encrypted: the flag is forced false both for the constructor
        // and on the Transfer. Status 25 marks the transfer as outgoing.
        boolean encrypted = ClientManager.getInstance().shouldEncrypt(pullAccountId, pullDeviceId);
        if (isLocal) {
            encrypted = false;
        }
        Transfer t = new Transfer(ClientManager.getInstance().getUserEmail(),
                ClientManager.getInstance().getDeviceId(),
                pullAccountId, pullDeviceId,
                (String) spaceMap.get(EldanexService.subject),
                pullSpaceId, fileId,
                f, f.length(),
                offset, (byte) 25, encrypted);
        if (isLocal) {
            t.isEncrypted = false;
        }
        t.isLocal = isLocal;
        t.note = note;
        t.tag = tag;

        // The duplicate check and the add share one lock, so two identical requests cannot both be
        // listed; the second returns before any SendTask exists.
        synchronized (transfers) {
            if (transfers.contains(t)) {
                return;
            }
            transfers.add(t);
        }

        // SendTask removes the transfer from the list when it finishes, whether it succeeded or
        // failed.
        SendTask task = new SendTask(t, offset, url, txnId);
        executor.submit(task);
    }

    public static void sendToStream(String pullAccountId, String pullDeviceId,
            String pullSpaceId, String fileId, long offset,
            OutputStream ot, boolean isLocal, String note, String tag, String mode) throws Exception {

        // stn mode goes to sendToStreamStage2, which skips canQueue and the duplicate check and
        // never encrypts.
        if (mode != null && mode.equalsIgnoreCase("stn")) {
            try {
                sendToStreamStage2(pullAccountId, pullDeviceId, pullSpaceId, fileId, offset, ot, note);
            } catch (Exception excPtr) {
                throw excPtr;
            }
            return;
        }

        // A fileId equal to the space id (ignoring case), or szp mode, streams the whole space as
        // a zip; sendZip catches its own zip-writing errors.
        if (pullSpaceId.equalsIgnoreCase(fileId) || (mode != null && mode.equalsIgnoreCase("szp"))) {
            // send the whole space as a zip
            sendZip(pullAccountId, pullDeviceId, pullSpaceId, ot, note, tag);
            return;
        }

        // Unlike queueTransfer, a refusal here is reported to the caller as an exception.
        if (!ClientManager.getInstance().canQueue(
                pullAccountId, pullDeviceId, pullSpaceId, fileId, offset)) {
            throw new Exception("Unable to send file");
        }

        // get map
        Map spaceMap = ClientManager.getInstance().getSpaceInfo(pullSpaceId);
        Map pendingMap = ClientManager.getInstance().mapFor(pullSpaceId, fileId);
        File f = new File((String) pendingMap.get(EldanexService.uri));

        boolean encrypted = ClientManager.getInstance().shouldEncrypt(pullAccountId, pullDeviceId);
        if (isLocal) {
            encrypted = false;
        }
        Transfer t = new Transfer(ClientManager.getInstance().getUserEmail(),
                ClientManager.getInstance().getDeviceId(),
                pullAccountId, pullDeviceId,
                (String) spaceMap.get(EldanexService.subject),
                pullSpaceId, fileId,
                f, f.length(),
                offset, (byte) 25, encrypted);
        if (isLocal) {
            t.isEncrypted = false;
        }
        t.isLocal = isLocal;
        t.note = note;
        t.tag = tag;

        synchronized (transfers) {
            if (transfers.contains(t)) {
                return;
            }
            transfers.add(t);
        }

        // Copy failures only set status 27 and are not rethrown, so the method returns normally.
        // cleanupTransfer runs first, then the outer finally unregisters the stream and removes
        // the transfer from the list.
        try {
            try {
                HttpUtil.addOutputStream(t.uniqueKey, ot);
                CryptoUtils.transferFileOut(t, HttpUtil.chunkSize, ot);
                // sent
                t.status = 26;
                ClientManager.getInstance().notifyEvent(EventType.FILESENT, t);
                t.isPaused = ClientManager.getInstance().isLocalPeer(t.to, t.toHost);
            } catch (Exception excPtr) {
                // failed
                t.status = 27;
            } finally {
                ClientManager.getInstance().cleanupTransfer(t, f);
            }
        } finally {
            HttpUtil.forgetStreams(t.uniqueKey);
            ClientManager.getInstance().notifyEvent(EventType.XFERPROGRESSCHANGED, t);
            synchronized (transfers) {
                transfers.remove(t);
            }
            ClientManager.getInstance().notifyEvent(EventType.XFERENDED, t);
        }
    }

    private static void sendToStreamStage2(String pullAccountId, String pullDeviceId,
            String pullSpaceId, String fileId, long offset,
            OutputStream ot, String note) throws Exception {
        // get map
        Map spaceMap = ClientManager.getInstance().getSpaceInfo(pullSpaceId);
        Map pendingMap = ClientManager.getInstance().mapFor(pullSpaceId, fileId);
        // The fileId entry supplies a second file id, and that entry's uri is the file actually
        // sent, starting at offset 0 whatever offset argument was passed.
        Map toSend = ClientManager.getInstance().mapFor(pullSpaceId, (String) pendingMap.get(EldanexService.fileId));
        File f = new File((String) toSend.get(EldanexService.uri));
        f = ClientManager.getInstance().ensureUniqueFile(f);

        Transfer t = new Transfer(ClientManager.getInstance().getUserEmail(),
                ClientManager.getInstance().getDeviceId(),
                pullAccountId, pullDeviceId,
                (String) spaceMap.get(EldanexService.subject),
                pullSpaceId, (String) pendingMap.get(EldanexService.fileId),
                f, f.length(),
                0, (byte) 25, false);

        // The add sits inside the try so the finally's removal always pairs with it; with no
        // duplicate check, concurrent calls each list their own Transfer.
        try {
            synchronized (transfers) {
                transfers.add(t);
            }

            HttpUtil.addOutputStream(t.uniqueKey, ot);
            CryptoUtils.transferFileOut(t, HttpUtil.chunkSize, ot);
            // sent
            t.status = 26;
            ClientManager.getInstance().notifyEvent(EventType.FILESENT, t);
            t.isPaused = ClientManager.getInstance().isLocalPeer(t.to, t.toHost);
        } catch (Exception excPtr) {
            // failed
            t.status = 27;
        } finally {
            ClientManager.getInstance().cleanupTransfer(t, f);
            HttpUtil.forgetStreams(t.uniqueKey);
            ClientManager.getInstance().notifyEvent(EventType.XFERPROGRESSCHANGED, t);
            synchronized (transfers) {
                transfers.remove(t);
            }
            ClientManager.getInstance().notifyEvent(EventType.XFERENDED, t);
        }
    }

    /**
     * Hands the zip push to a ZipUploadTask on the executor so the caller returns at once; txnId
     * becomes the request's txnId header.
     */
    public static void startZipUpload(String toUserEmail, String toDeviceId, String spaceId,
            String sendUrl, String note, String tag, String txnId) {
        ZipUploadTask task = new ZipUploadTask(txnId, toUserEmail, toDeviceId, sendUrl, spaceId, note, tag);
        executor.submit(task);
    }

    public static void sendZip(String pullAccountId, String pullDeviceId, String pullSpaceId,
            OutputStream ot, String note, String tag) {

        // get map
        Map spaceMap = ClientManager.getInstance().getSpaceInfo(pullSpaceId);
        List files = ClientManager.getInstance().listFiles(pullSpaceId);

        File f = null;
        Map pendingMap;
        // The first pass sums the recorded deviceSize strings; a missing or non-numeric size is
        // skipped, so "100", "abc" and "250" total 350.
        long totalSize = 0;
        Iterator i = files.iterator();
        while (i.hasNext()) {
            pendingMap = (Map) i.next();
            try {
                totalSize += Long.parseLong(((String) pendingMap.get(EldanexService.deviceSize)).toString());
            } catch (Exception excPtr) {
            }
        }
        // If the remaining quota is below that total, QUOTAFINISHED fires and nothing, not even an
        // empty zip, is written to ot.
        if (ClientManager.getInstance().getRemainingQuota() < totalSize) {
            ClientManager.getInstance().notifyEvent(EventType.QUOTAFINISHED, "");
            return;
        }

        try {

            // Wrapping ot means zos.close() at the end also closes the caller's stream.
            ZipOutputStream zos = new ZipOutputStream(ot);

            i = files.iterator();
            while (i.hasNext()) {
                pendingMap = (Map) i.next();
                Map toSend = ClientManager.getInstance().mapFor(pullSpaceId, (String) pendingMap.get(EldanexService.fileId));
                f = new File((String) toSend.get(EldanexService.uri));

                ZipEntry ze = new ZipEntry(f.getName());
                zos.putNextEntry(ze);

                // Each file gets its own listed, unencrypted, local Transfer, so the status page
                // shows the file currently being zipped.
                Transfer t = new Transfer(ClientManager.getInstance().getUserEmail(),
                        ClientManager.getInstance().getDeviceId(),
                        pullAccountId, pullDeviceId,
                        (String) spaceMap.get(EldanexService.subject),
                        pullSpaceId, (String) pendingMap.get(EldanexService.fileId),
                        f, f.length(),
                        0, (byte) 25, false);
                t.isEncrypted = false;
                t.isLocal = true;
                t.note = note;
                t.tag = tag;
                synchronized (transfers) {
                    transfers.add(t);
                }

                try {
                    CryptoUtils.transferFileOut(t, HttpUtil.chunkSize, zos);
                    // sent
                    t.status = 26;
                    ClientManager.getInstance().notifyEvent(EventType.FILESENT, t);
                    t.isPaused = ClientManager.getInstance().isLocalPeer(t.to, t.toHost);
                } catch (Exception excPtr) {
                    // failed
                    t.status = 27;
                    // Rethrowing aborts the whole zip: the finally still closes this entry and
                    // removes the transfer from the list, then the outer catch ends the method,
                    // skipping the remaining files and finish and close.
                    throw excPtr;
                } finally {
                    ClientManager.getInstance().cleanupTransfer(t, f);
                    // Flush and closeEntry run even after a failure, so the entry is closed before
                    // the error leaves the loop.
                    zos.flush();
                    zos.closeEntry();
                    ClientManager.getInstance().notifyEvent(EventType.XFERPROGRESSCHANGED, t);
                    synchronized (transfers) {
                        transfers.remove(t);
                    }
                    ClientManager.getInstance().notifyEvent(EventType.XFERENDED, t);
                    t.getTransferred();
                }
            }

            zos.finish();
            zos.close();

        } catch (Exception excPtr) {
        }
    }

    private static void notifyLowDisk(String spaceId, String fileId, String fileName,
            String fromDevice, String toUserEmail) {
        ClientManager.getInstance().notifyEvent(EventType.PROBLEM,
                "Not enough disk space to receive " + fileName + " from " + ClientManager.getInstance().getDisplayName(fromDevice));
        // send one time msg to from device not enough disk space
        String msgName = "msglowdisk" + fileName;
        // A preference named "msglowdisk" plus the file name records that the sender was told; any
        // value other than "false" (ignoring case) counts as sent. The message therefore goes out
        // once per file name, while the local PROBLEM event fires on every call.
        boolean alreadySend = (ClientManager.getInstance().getPreference(msgName, "false").equalsIgnoreCase("false")) ? false : true;
        if (!alreadySend) {
            ClientManager.getInstance().setPreference(msgName, "true");
            HashMap params = new HashMap();
            params.put(EldanexService.messageText, "I do not have enough disk space to download " + fileName);
            ClientManager.getInstance().sendNotification(fromDevice, toUserEmail, "7", ClientManager.buildQuery(params));
        }
        // clear pending
        ClientManager.getInstance().clearPending(spaceId, fileId);
    }

    public static String getStatusHtml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<fieldset><legend>DXFERS for ").append(ClientManager.getInstance().getUserEmail());
        sb.append(", ").append(EldanexService.ip).append(":").append(ClientManager.getInstance().getPublicIp()).append("</legend>");
        // Transfers are listed only when the connection level is 2; otherwise the fixed message
        // replaces the list.
        if (ClientManager.getInstance().getConnectionLevel() == 2) {
            synchronized (transfers) {
                if (!transfers.isEmpty()) {
                    Iterator i = transfers.iterator();
                    Transfer t;
                    while (i.hasNext()) {
                        t = (Transfer) i.next();
                        try {
                            sb.append(EldanexService.fromField).append(":");
                            // 22: incoming transfer
                            if (t.status == 22) {
                                // & is replaced first so the &lt; and &gt; produced next are not
                                // escaped again.
                                sb.append(t.from.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                                sb.append("(").append(ClientManager.getInstance().getRecordField(t.from, t.fromName, EldanexService.detectedIp));
                                if (t.isDownload) {
                                    sb.append("/").append(EldanexService.wd);
                                }
                                sb.append("/").append(t.tag);
                                sb.append(")");

                                sb.append(", ").append(EldanexService.toPeer).append(":");
                                sb.append(ClientManager.getInstance().getUserEmail()).append("(").append(ClientManager.getInstance().getPublicIp()).append(
                                        "/").append(ClientManager.getInstance().deviceName).append(")");
                            } else {
                                sb.append(ClientManager.getInstance().getUserEmail());
                                sb.append("(").append(ClientManager.getInstance().getPublicIp()).append(
                                        "/").append(ClientManager.getInstance().deviceName);
                                sb.append(")");

                                sb.append(", ").append(EldanexService.toPeer).append(":");
                                sb.append(t.to.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("(").append(ClientManager.getInstance().getRecordField(t.to, t.toHost, EldanexService.detectedIp));
                                if (t.isLocal) {
                                    sb.append("/").append(EldanexService.android);
                                }

                                sb.append("/").append(t.tag);
                                sb.append(")");
                            }
                            sb.append(", ").append(EldanexService.file).append(":");
                            sb.append(t.fileName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                            sb.append(", X:");
                            sb.append(CryptoUtils.formatByteSize(t.getTransferred()));
                            sb.append(" of ");
                            sb.append(CryptoUtils.formatByteSize(t.size));
                            sb.append(", @:");
                            sb.append(t.getSpeedKbps()).append("/").append(t.getAverageSpeedKbps());
                            sb.append(", ETA:");
                            sb.append(t.getEta());

                        } catch (Exception excPtr) {
                            sb.append(excPtr.getMessage());
                        }

                        sb.append("<br>");
                    }
                }
            }
        } else {
            sb.append("HTTP is not open!");
        }

        sb.append("</fieldset>");
        return sb.toString();
    }
}
