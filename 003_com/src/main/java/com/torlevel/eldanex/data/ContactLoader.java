package com.torlevel.eldanex.data;

import com.torlevel.eldanex.core.FieldNames;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.model.FileSelection;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A service class for loading list items and
 * shared mouse cursors.
 * 
 *
 */
public final class ContactLoader {

	/**
	 * Custom default mouse cursor.
	 */
	public static Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Custom hand mouse cursor.
	 */
	public static Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);		

	static {
		// Preload the wait cursor:
		Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	}
	
	/**
	 * Loads a list of file selection items based on the supplied list of keys.
	 * 
	 * @param keys
	 */
	public static List loadContacts(Collection keys) {
		
		try {
			
			// Any failure gives an empty list, never null.
			return toItems(SessionManager.getInstance().findByIds(keys));
			
		} catch(Exception ex) {
			return new ArrayList(0);
		}
	}
	
	/**
	 * Loads a list of daily items limited to items existing for today.
	 * 
	 * @param keys
	 * @param interval
	 * @return List of file selections.
	 */
	public static List loadTodayItems(Collection keys, int interval) {

		Calendar threshold = Calendar.getInstance();
		
		// Sets threshold to local midnight today and high to the next midnight. For example, a
		// call at 15:42 covers 00:00 that day to 00:00 the next.
		threshold.set(Calendar.HOUR_OF_DAY, 0);
		threshold.set(Calendar.MINUTE, 0);
		threshold.set(Calendar.SECOND, 0);
		threshold.set(Calendar.MILLISECOND, 0);
		
		Calendar high = Calendar.getInstance();
		
		high.setTime(threshold.getTime());
		// Adding a day instead of 24 hours keeps midnight across daylight-saving changes. Month
		// and year roll over as needed.
		high.add(Calendar.DAY_OF_MONTH, 1);
		
		try {
		
			List results = SessionManager.getInstance().findByDateRange(keys, threshold, high);
			
			List collection = new ArrayList(results.size());
			
			FileSelection item;
			
			List items;
			
			// Each entry costs two more lookups, for its records and its message count.
			for(Map entry : (List<Map>)results) {
				
				items = SessionManager.getInstance().listRecords((String)entry.get(FieldNames.recordId));
				
				item = new FileSelection(entry);
				
				item.setItems(items);
				item.setMessageCount(SessionManager.getInstance().countMessages((String)entry.get(FieldNames.recordId)));
				
				collection.add(item);
			}
			
			return collection;
				
		} catch(Exception ex) {
			// Any failure drops the whole result, not just the failing entry.
			return new ArrayList(0);
		} 
	}	

	/**
	 * Loads a collection of items to be used in a GUI list component.
	 */
	public static List toItems(List items) {
		
		List collection = new ArrayList(items.size());
		
		FileSelection item;
		
		for(Map entry : (List<Map>)items) {
			
			// Entries that fail to convert are left out, so the result may be shorter than the
			// input.
			if ((item = toItem(entry)) != null) {
				collection.add(item);
			}
		}
		
		return collection;		
	}
	
	public static FileSelection toItem(Map entry) {
		
		// Returns null if any lookup fails or created is not a number.
		FileSelection item = null;
		
		try {
			
			Map details = SessionManager.getInstance().getDetails((String)entry.get(FieldNames.recordId));
			
			List messages = SessionManager.getInstance().listRecords((String)entry.get(FieldNames.recordId));
			
			item = new FileSelection(entry);
			item.setItems(messages);
			item.setMessageCount(SessionManager.getInstance().countMessages((String)entry.get(FieldNames.recordId)));
			item.setCreated(Long.parseLong((String)entry.get(FieldNames.created)));
			item.setDetails(details);
			
			try {
				// A modified value that is missing or not a number falls back to the created time.
				item.setModified(Long.parseLong((String)entry.get(FieldNames.modified)));

			} catch (Exception ex) {
				item.setModified(item.getCreated());
			}
			
		} catch(Exception ex) {
		}

		return item;
	}
}
