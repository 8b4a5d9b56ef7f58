package com.torlevel.eldanex.desktop.model;

import java.util.Date;

/**
 * One row of the transfer log, held in final public fields.
 */
public final class TransferRecord {

    public final String messageId;
    public final String user;
    public final String fileId;
    public final String fileName;
    public final Date timestamp;
    public final String ipAddress;
    public final byte type;

    /**
     * messageInfo is accepted but never stored.
     */
    public TransferRecord(String messageId, String messageInfo, String user, byte type, String fileName, String fileId, Date timestamp, String ipAddress) {
        this.type = type;
        this.messageId = messageId;
        this.user = user;
        this.fileName = fileName;
        this.timestamp = timestamp;
        this.ipAddress = ipAddress;
        this.fileId = fileId;
    }

    @Override
    public String toString() {
        return "file:" + fileName + ", user:" + user + ", on:" + timestamp + ", IP:" + ipAddress;
    }
}
