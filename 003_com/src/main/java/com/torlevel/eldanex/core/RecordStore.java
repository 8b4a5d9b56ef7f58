package com.torlevel.eldanex.core;

import java.util.List;

/**
 * Records addressed by key, each holding a value and a message reference.
 */
public interface RecordStore {

    void putRecord(String key, String value, String messageRef);

    void moveRecord(String key, String newPosition);

    boolean hasRecord(String queryRef, String messageRef, String key);

    void replaceRecord(String key, String value, String messageRef);

    void removeRecord(String key);

    List listRecords(String key);

    void setRecordValue(String key, String value);
}
