package com.torlevel.eldanex.core;

import java.util.List;
import java.util.Map;

/**
 * Storage contract for messages kept per folder id. Calls that return a ResultPager give their
 * results one page at a time, and callers read them with nextPage until it throws
 * EndOfResultsException.
 */
public interface MessageStore {

    void clearFolder(String folderId);

    void deleteMessage(String messageId);

    boolean exists2(String tableName, String key);

    int countMessages(String folderId);

    void purgeFolder(String folderId);

    List listPage(String queryRef, String tableName, String groupField, int pageNumber);

    Map mapByPair(String tableName, String key);

    ResultPager openPagerAt(String queryRef, int startPage);

    void insertFull(String folderId, String tableName, String key, long timestamp, long date, long numericValue, byte byteValue);

    List listByStatus(String folderId, byte status);

    ResultPager openPagerByStatus(String queryRef, byte byteValue);

    /**
     * Unlike insertFull and insertRow, this reports its outcome as a boolean, so callers can tell
     * whether the message was stored.
     */
    boolean insertMessage(String folderId, String tableName, String key, long timestamp, String text, long numericValue, String subject, byte byteValue);

    ResultPager openPager(String queryRef, long pageSize);

    void insertRow(String folderId, String tableName, String key, long numericValue);

    void updateRow(String tableName, String field, String newValue);

    void updateMap(String tableName, String field, Map recordIds);

    void updateField(String tableName, String field);

    void removeFolder(String spaceId, String folderId);

    /**
     * The status is a byte, the same type that listByStatus and openPagerByStatus filter on.
     */
    void updateStatus(String folderId, String messageRef, String key, long numericValue, byte status, long timestamp);

    List listByFolder(String queryRef, String tableName, boolean ascending);

    Map mapByTwoKeys(String tableName, String field);

    Map mapByKey(String tableName, String field, String messageRef);

    List listRange(String queryRef, String tableName, int startIndex);

    ResultPager openSearchPager(String messageRef, String tableName, String query, byte byteValue, long timestamp, long timestamp2, long pageSize, String resultLimit, boolean ascending);

    ResultPager openPagerFrom(String queryRef, long date, boolean descending);
}
