/*
 * Store contract that merges the message, record, SQL keyword, settings and history interfaces and
 * adds a commit plus per-space-id removal of entries, pages, properties, index and messages.
 */
package com.torlevel.eldanex.store;

import com.torlevel.eldanex.core.HistoryStore;
import com.torlevel.eldanex.core.MessageStore;
import com.torlevel.eldanex.core.RecordStore;
import com.torlevel.eldanex.core.RecordStore2;
import com.torlevel.eldanex.core.SettingsStore;

public interface DataStore extends MessageStore, RecordStore, SqlKeywords, SettingsStore, RecordStore2, HistoryStore {
	
	void commit();

	void removeEntries(String spaceId);

	void removePages(String spaceId);

	void removeProperties(String spaceId);

	void removeIndex(String spaceId);

	void removeMessages(String spaceId);
}
