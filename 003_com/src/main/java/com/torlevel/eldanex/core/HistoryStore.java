package com.torlevel.eldanex.core;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Transfer history rows, kept per record name.
 */
public interface HistoryStore {

    void insertHistory(String address, String senderId, String category, String senderUserId, String senderDeviceId, String senderIp, String subject, String recordId, String fileName, String fileId, byte status, Date created, int bandwidth, long sizeBytes);

    List findHistoryInRange(byte status, String address, Date startAt, Date endAt);

    List getHistory(String recordId);

    int countByType(String address, byte status);

    int countByTypeAndName(String address, String category, String fileId, byte status);

    void deleteHistory(String address);

    void updateHistoryStatus(String address, String fileId);

    boolean addSpaceRecordMap(Map args);
}
