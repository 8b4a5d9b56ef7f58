package com.torlevel.eldanex.transfer;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Account and message store of the client: spaces (messages), their members, options and files,
 * and the transfer log. SpaceStore keeps them in the local database; EldanexClient passes each
 * call on to its SpaceStore and fires the events that go with it.
 */
public interface AccountApi {

    String TRUE_TEXT = "true";

    String FALSE_TEXT = "false";

    /** Level of the client's log file. */
    Level LOG_LEVEL = Level.INFO;

    /** Pages that a referral link points at; the link adds ?p=1&u=<UID>. */
    String[] UPLOAD_LINKS = {"http://www.fileshare.example/", "http://www.fileshare.example/plans"};

    /** Goes online (EldanexClient) or creates the tables (SpaceStore). */
    void start();

    boolean saveOutgoing(String owner, String subject, String description, String spaceId, byte type, Date created);

    List listItems(byte type);

    Map getSpace(String spaceId);

    String getSpaceXml(String spaceId);

    /** Deletes the space with its files and members. */
    void deleteSpace(String spaceId, boolean deleteFiles);

    /** Adds an option to the space. */
    void addOption(String spaceId, String name, String value);

    Map getOptions(String spaceId);

    void addMembers(String spaceId, Collection userIds);

    List listMembers(String spaceId);

    List listPending(String userId);

    boolean saveFileRecord(String spaceId, String fileId, String fileName, long size, String uri, long created, String owner, byte status);

    /** Deletes a file row. */
    void deleteFile(String spaceId, String fileId);

    void setFileUri(String spaceId, String fileId, String uri);

    List listFiles(String spaceId);

    int countItems(String spaceId);

    List listPage(String spaceId, String userId, int count);

    List listByType(String spaceId, byte status);

    Map getFileRecord(String spaceId, String fileId);

    void recordTransferEvent(String user, String subject, String spaceId, String fileName, String fileId, byte status, String ip, Date created);

    List listByDateRange(byte status, String userId, Date from, Date to);

    List listHistory(String spaceId);

    Map getPendingFile(String userId);

    /** Marks the space as sent to the user. */
    void markSent(String spaceId, String userId);

    boolean isSent(String spaceId, String userId);
}
