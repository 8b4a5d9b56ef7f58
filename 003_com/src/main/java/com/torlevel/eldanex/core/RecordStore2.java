package com.torlevel.eldanex.core;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Spaces with their properties and members.
 */
public interface RecordStore2 {

    boolean insertMessage(String parentSpaceId, String spaceId, String owner, String subject, String description, byte type, long timeCreated);

    ResultPager createRecord(String keyword, Collection spaces, Collection blobIds, Map names, String order, boolean ascending, int pageSize, boolean selectShares);

    List findRecords(Map attributes, String order, boolean ascending, boolean whichDevice);

    List findByIds(Collection ids);

    List findByDateRange(Collection spaces, Calendar firstCal, Calendar lastCal);

    Map getSummary(String spaceId);

    void deleteRecord(String spaceId);

    void updateField(String spaceId, String field, String value);

    void setProperty(String spaceId, String key, String value);

    Map getDetails(String spaceId);

    void removeItem(String spaceId);

    List findIdsByName(String spaceId, String deviceId, Collection types);

    void setStatus(String spaceId, String userId, String deviceId);

    boolean hasProperty(String id, String userId, String deviceId);

    void clearProperty(String spaceId, String userId, String deviceId);

    Collection filterNew(Collection filters, List newItems);

    int countMatches(String id);

    int countAll(Collection types);
}
