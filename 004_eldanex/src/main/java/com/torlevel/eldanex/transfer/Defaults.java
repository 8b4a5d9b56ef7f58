package com.torlevel.eldanex.transfer;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Default values of preferences.
 */
public interface Defaults {

    /** WEBDROP_ISALLOW */
    String WEBDROP_ALLOW = "true";

    /** WEBDROP_ISSKINNY */
    String WEBDROP_SKINNY = "false";

    /** AUTOCONFIGFW */
    String AUTO_CONFIG_FW = "true";

    /*
     * The same defaults and the local message store under the names 001's EldanexService and
     * SpaceDatabase use; EldanexService passes each call on to its SpaceDatabase.
     */
    Level LOG_LEVEL = AccountApi.LOG_LEVEL;

    String ISONLINE = AccountApi.TRUE_TEXT;

    String ISOFFLINE = AccountApi.FALSE_TEXT;

    String[] URL_REFERRALS = AccountApi.UPLOAD_LINKS;

    String DEFAULT_FLAG = WEBDROP_ALLOW;

    String DEFAULT_SKINNY = WEBDROP_SKINNY;

    String webDropDefault = WEBDROP_ALLOW;

    String acceptedValue = AccountApi.TRUE_TEXT;

    void addDevice(String spaceId, String contactId, String contactDevice);
    void addOption(String spaceId, String key, String value);
    void addSendCompleted(String spaceId, String contactId, String contactDevice);
    void assignDevice(String spaceId, String contactId, String contactDevice);
    Collection findSentFiles(Map recipients, List files);
    List getDevices(String spaceId);
    int getFileCount(String spaceId);
    Map getFileDetails(String spaceId, String fileId);
    Map getSpaceOptions(String spaceId);
    Map getSpaceDetails(String spaceId);
    List getSpaceFiles(String spaceId);
    Map getPendingFile(String owner);
    boolean isSendCompleted(String spaceId, String contactId, String contactDevice);
    List listUnsentSpaces(String contactId, String contactDevice);
    List listFiles(String spaceId, String contactId, String contactDevice, int max);
    List listFilesByStatus(String spaceId, byte status);
    List listHistory(byte status, String contactId, Date from, Date to);
    List listSpaceHistory(String spaceId);
    List listSpacesByType(byte type);
    void removeFile(String spaceId, String fileId);
    boolean recordFileTransfer(String spaceId, String fileId, String fileName, long size, String uri, long created, String owner, byte status);
    void recordHistory(String contactId, String contactDevice, String subject, String spaceId, String fileName, String fileId, byte status, String ip, Date date);
    boolean recordSpace(String owner, String subject, String description, String spaceId, byte type, Date createDate);
    void refreshSpace(String spaceId);
    void removeSpace(String spaceId, boolean removeFiles);
    void removeDevice(String spaceId, String contactId, String contactDevice);
    void setFileUri(String spaceId, String fileId, String uri);
    void start2();
    void removeSentSpace(String spaceId, String contactId, String contactDevice);
}
