package com.torlevel.eldanex.core;

import com.torlevel.eldanex.core.store.RecordStore;
import com.torlevel.eldanex.storage.ReceiveRuleController;
import com.torlevel.eldanex.store.DataStore;
import com.torlevel.eldanex.store.EntryTable;
import com.torlevel.eldanex.store.PropertyTable;
import com.torlevel.eldanex.store.SqlDataStore;
import com.torlevel.eldanex.store.SqliteStore;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The one DataStore of a session: the files, entries, settings, spaces and history tables of one
 * database, each kept by its own store class, behind one interface.
 */
public final class StoreFacade implements DataStore {

	private final SqlDataStore filesTable;
	private final EntryTable entriesTable;
	private final PropertyTable settingsTable;
	private final SqliteStore spacesTable;
	private final RecordStore historyTable;

	public StoreFacade(ReceiveRuleController db) {
		this.filesTable = new SqlDataStore(this, db);
		this.entriesTable = new EntryTable(this, db);
		this.settingsTable = new PropertyTable(this, db);
		this.spacesTable = new SqliteStore(this, db);
		this.historyTable = new RecordStore(db);
	}

	/**
	 * Every statement is run as it is built, so there is nothing left to commit.
	 */
	@Override
	public final void commit() {
	}

	// The rows that belong to one space in the other tables, removed when the space is deleted.
	@Override
	public final void removeEntries(String spaceId) {
		entriesTable.removeRecord(spaceId);
	}

	@Override
	public final void removePages(String spaceId) {
		historyTable.deleteHistory(spaceId);
	}

	@Override
	public final void removeProperties(String spaceId) {
		filesTable.clearFolder(spaceId);
	}

	@Override
	public final void removeIndex(String spaceId) {
		filesTable.purgeFolder(spaceId);
	}

	@Override
	public final void removeMessages(String spaceId) {
		filesTable.deleteMessage(spaceId);
	}

	@Override
	public final void clearFolder(String folderId) {
		filesTable.clearFolder(folderId);
	}

	@Override
	public final void deleteMessage(String messageId) {
		filesTable.deleteMessage(messageId);
	}

	@Override
	public final boolean exists2(String tableName, String key) {
		return filesTable.exists2(tableName, key);
	}

	@Override
	public final int countMessages(String folderId) {
		return filesTable.countMessages(folderId);
	}

	@Override
	public final void purgeFolder(String folderId) {
		filesTable.purgeFolder(folderId);
	}

	@Override
	public final List listPage(String queryRef, String tableName, String groupField, int pageNumber) {
		return filesTable.listPage(queryRef, tableName, groupField, pageNumber);
	}

	@Override
	public final Map mapByPair(String tableName, String key) {
		return filesTable.mapByPair(tableName, key);
	}

	@Override
	public final ResultPager openPagerAt(String queryRef, int startPage) {
		return filesTable.openPagerAt(queryRef, startPage);
	}

	@Override
	public final void insertFull(String folderId, String tableName, String key, long timestamp, long date, long numericValue, byte byteValue) {
		filesTable.insertFull(folderId, tableName, key, timestamp, date, numericValue, byteValue);
	}

	@Override
	public final List listByStatus(String folderId, byte status) {
		return filesTable.listByStatus(folderId, status);
	}

	@Override
	public final ResultPager openPagerByStatus(String queryRef, byte byteValue) {
		return filesTable.openPagerByStatus(queryRef, byteValue);
	}

	@Override
	public final boolean insertMessage(String folderId, String tableName, String key, long timestamp, String text, long numericValue, String subject, byte byteValue) {
		return filesTable.insertMessage(folderId, tableName, key, timestamp, text, numericValue, subject, byteValue);
	}

	@Override
	public final ResultPager openPager(String queryRef, long pageSize) {
		return filesTable.openPager(queryRef, pageSize);
	}

	@Override
	public final void insertRow(String folderId, String tableName, String key, long numericValue) {
		filesTable.insertRow(folderId, tableName, key, numericValue);
	}

	@Override
	public final void updateRow(String tableName, String field, String newValue) {
		filesTable.updateRow(tableName, field, newValue);
	}

	@Override
	public final void updateMap(String tableName, String field, Map recordIds) {
		filesTable.updateMap(tableName, field, recordIds);
	}

	@Override
	public final void updateField(String tableName, String field) {
		filesTable.updateField(tableName, field);
	}

	@Override
	public final void removeFolder(String spaceId, String folderId) {
		filesTable.removeFolder(spaceId, folderId);
	}

	@Override
	public final void updateStatus(String folderId, String messageRef, String key, long numericValue, byte status, long timestamp) {
		filesTable.updateStatus(folderId, messageRef, key, numericValue, status, timestamp);
	}

	@Override
	public final List listByFolder(String queryRef, String tableName, boolean ascending) {
		return filesTable.listByFolder(queryRef, tableName, ascending);
	}

	@Override
	public final Map mapByTwoKeys(String tableName, String field) {
		return filesTable.mapByTwoKeys(tableName, field);
	}

	@Override
	public final Map mapByKey(String tableName, String field, String messageRef) {
		return filesTable.mapByKey(tableName, field, messageRef);
	}

	@Override
	public final List listRange(String queryRef, String tableName, int startIndex) {
		return filesTable.listRange(queryRef, tableName, startIndex);
	}

	@Override
	public final ResultPager openSearchPager(String messageRef, String tableName, String query, byte byteValue, long timestamp, long timestamp2, long pageSize, String resultLimit, boolean ascending) {
		return filesTable.openSearchPager(messageRef, tableName, query, byteValue, timestamp, timestamp2, pageSize, resultLimit, ascending);
	}

	@Override
	public final ResultPager openPagerFrom(String queryRef, long date, boolean descending) {
		return filesTable.openPagerFrom(queryRef, date, descending);
	}

	@Override
	public final void putRecord(String key, String value, String messageRef) {
		entriesTable.putRecord(key, value, messageRef);
	}

	@Override
	public final void moveRecord(String key, String newPosition) {
		entriesTable.moveRecord(key, newPosition);
	}

	@Override
	public final boolean hasRecord(String queryRef, String messageRef, String key) {
		return entriesTable.hasRecord(queryRef, messageRef, key);
	}

	@Override
	public final void replaceRecord(String key, String value, String messageRef) {
		entriesTable.replaceRecord(key, value, messageRef);
	}

	@Override
	public final void removeRecord(String key) {
		entriesTable.removeRecord(key);
	}

	@Override
	public final List listRecords(String key) {
		return entriesTable.listRecords(key);
	}

	@Override
	public final void setRecordValue(String key, String value) {
		entriesTable.setRecordValue(key, value);
	}

	@Override
	public final boolean insertMessage(String parentSpaceId, String spaceId, String owner, String subject, String description, byte type, long timeCreated) {
		return spacesTable.insertMessage(parentSpaceId, spaceId, owner, subject, description, type, timeCreated);
	}

	@Override
	public final ResultPager createRecord(String keyword, Collection spaces, Collection blobIds, Map names, String order, boolean ascending, int pageSize, boolean selectShares) {
		return spacesTable.createRecord(keyword, spaces, blobIds, names, order, ascending, pageSize, selectShares);
	}

	@Override
	public final List findRecords(Map attributes, String order, boolean ascending, boolean whichDevice) {
		return spacesTable.findRecords(attributes, order, ascending, whichDevice);
	}

	@Override
	public final List findByIds(Collection ids) {
		return spacesTable.findByIds(ids);
	}

	@Override
	public final List findByDateRange(Collection spaces, Calendar firstCal, Calendar lastCal) {
		return spacesTable.findByDateRange(spaces, firstCal, lastCal);
	}

	@Override
	public final Map getSummary(String spaceId) {
		return spacesTable.getSummary(spaceId);
	}

	@Override
	public final void deleteRecord(String spaceId) {
		spacesTable.deleteRecord(spaceId);
	}

	@Override
	public final void updateField(String spaceId, String field, String value) {
		spacesTable.updateField(spaceId, field, value);
	}

	@Override
	public final void setProperty(String spaceId, String key, String value) {
		spacesTable.setProperty(spaceId, key, value);
	}

	@Override
	public final Map getDetails(String spaceId) {
		return spacesTable.getDetails(spaceId);
	}

	@Override
	public final void removeItem(String spaceId) {
		spacesTable.removeItem(spaceId);
	}

	@Override
	public final List findIdsByName(String spaceId, String deviceId, Collection types) {
		return spacesTable.findIdsByName(spaceId, deviceId, types);
	}

	@Override
	public final void setStatus(String spaceId, String userId, String deviceId) {
		spacesTable.setStatus(spaceId, userId, deviceId);
	}

	@Override
	public final boolean hasProperty(String id, String userId, String deviceId) {
		return spacesTable.hasProperty(id, userId, deviceId);
	}

	@Override
	public final void clearProperty(String spaceId, String userId, String deviceId) {
		spacesTable.clearProperty(spaceId, userId, deviceId);
	}

	@Override
	public final Collection filterNew(Collection filters, List newItems) {
		return spacesTable.filterNew(filters, newItems);
	}

	@Override
	public final int countMatches(String id) {
		return spacesTable.countMatches(id);
	}

	@Override
	public final int countAll(Collection types) {
		return spacesTable.countAll(types);
	}

	@Override
	public final void insertHistory(String address, String senderId, String category, String senderUserId, String senderDeviceId, String senderIp, String subject, String recordId, String fileName, String fileId, byte status, Date created, int bandwidth, long sizeBytes) {
		historyTable.insertHistory(address, senderId, category, senderUserId, senderDeviceId, senderIp, subject, recordId, fileName, fileId, status, created, bandwidth, sizeBytes);
	}

	@Override
	public final List findHistoryInRange(byte status, String address, Date startAt, Date endAt) {
		return historyTable.findHistoryInRange(status, address, startAt, endAt);
	}

	@Override
	public final List getHistory(String recordId) {
		return historyTable.getHistory(recordId);
	}

	@Override
	public final int countByType(String address, byte status) {
		return historyTable.countByType(address, status);
	}

	@Override
	public final int countByTypeAndName(String address, String category, String fileId, byte status) {
		return historyTable.countByTypeAndName(address, category, fileId, status);
	}

	@Override
	public final void deleteHistory(String address) {
		historyTable.deleteHistory(address);
	}

	@Override
	public final void updateHistoryStatus(String address, String fileId) {
		historyTable.updateHistoryStatus(address, fileId);
	}

	@Override
	public final boolean addSpaceRecordMap(Map args) {
		return historyTable.addSpaceRecordMap(args);
	}

	@Override
	public final void setValue(String key, String value) {
		settingsTable.setValue(key, value);
	}

	@Override
	public final String getValue(String key, String defaultVal) {
		return settingsTable.getValue(key, defaultVal);
	}

	@Override
	public final ResultPager listEntries() {
		return settingsTable.listEntries();
	}
}
