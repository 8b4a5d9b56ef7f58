package com.torlevel.eldanex.contacts;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

import com.eldanex.stats.Quota;

/**
 * Central registry of known contacts. Contacts may have multiple entries,
 * one for each known device.
 */
public final class ContactManager {
	/**
	 * Holds ContactEntry objects. Lookups build a fresh ContactEntry and rely on its equality, so
	 * there is one entry per name and device id pair. Any iteration must hold this list's own
	 * lock, as synchronizedList requires.
	 */
	private List          entries         = Collections.synchronizedList(new ArrayList());
	private static final ContactManager INSTANCE        = new ContactManager();
	private AtomicBoolean running         = new AtomicBoolean(false);
	/**
	 * Maps read from the pending-connections section of the last synced tree; cleared and refilled
	 * on every sync.
	 */
	@SuppressWarnings("unchecked")
	private List          pendingConnections = Collections.synchronizedList(new LinkedList());
	/**
	 * Shared by collectContacts and sortContacts; it keeps no state between calls.
	 */
	private static Comparator   comparator 	= new ContactComparator();
	private AtomicBoolean refreshing	  = new AtomicBoolean(false);
	/**
	 * Group whose members mirror the local contacts and feed collectContacts.
	 */
	private String groupName = "My Contacts";
	
	/**
	 * @return an instance
	 */
	public static final ContactManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Only INSTANCE is ever created.
	 */
	private ContactManager() {
	}
	
	/**
	 * Triggers class initialization.
	 */
	public static void initialize() {
	}
	
	/**
	 * @return copies of all the entries.
	 */
	@SuppressWarnings("unchecked")
	private List copyEntryMaps() {
		List    result = null;
		
		// Copies are taken under the lock so callers can iterate and call back into the manager
		// without holding it. An entry whose copy throws is left out.
		synchronized (entries) {
			result = new LinkedList();
			
			for (ContactEntry entry : ((List<ContactEntry>) entries)) {
				try {
					result.add(entry.copy());
				}
				catch (Exception ex) {}
			}
		}
		
		return result;
	}
	
	/**
	 * Synchronizes the contacts from the specified contact tree unless
	 * a synchronization is already running.
	 * @param contactTree
	 */
	public final void sync(XmlReader contactTree) {
		// A call made while a sync is running is dropped, not queued; syncContacts clears the flag
		// in its finally block.
		if (running.get()) {
			return;
		}
		
		running.set(true);
		syncContacts(contactTree);
	}
		
	@SuppressWarnings("unchecked")
	private void syncContacts(XmlReader contactsTree) {
		// Set here as well because notifyStatus calls this method directly rather than through
		// sync().
		running.set(true);
		ContactManager      self      = this;
		
		synchronized (pendingConnections) {
			pendingConnections.clear();
			
			List node = contactsTree.selectNodes("/" + Keys.PENDING_CONNECTIONS + "/" +
					               Keys.CONNECTION);
			String              tName     = null;
			Node                sNode     = null;
			Map                 contact   = null;
			
			for (Iterator i = node.iterator(); i.hasNext(); ) {
				try {
					tName     = null;
					sNode     = (Node)i.next();
					// Connections without a name are skipped, as is a node that fails to convert.
					contact   = contactsTree.toMap(sNode);
					tName     = ((String)contact.get(Keys.NAME));
					
					if (tName == null) {
						continue;
					}
	
					pendingConnections.add(contact);
				}
				catch (Exception ex) {
					// Inner try/catch: loop control
					continue;
				}
			}
			
			// Only the head is published and removed; the rest stay in the list until the next
			// sync clears it.
			if (!pendingConnections.isEmpty()) {
				try {
					EventDispatcher.publish(EventType.PENDINGCONNECTION, 
							                pendingConnections.remove(0));
				}
				catch (Exception ex) {}
			}
		}
		
		String              tName   = null;
		Map                 data    = null;
		
		long                start   = System.currentTimeMillis();
		
		try {
			// Marked device nodes of other users are taken out of the tree before the contact
			// sections are read.
			removeDeviceNodes(contactsTree);
			
			
			// Now assemble the online contacts.
			try {
				List    ltl = contactsTree.selectNodes(
						"/" + Keys.ONLINE_CONTACTS + "/" + Keys.CONTACT);
				
				for (Iterator i = ltl.iterator(); i.hasNext(); ) {
					try {
						data    = contactsTree.toMap((Node)i.next());
						tName   = ((String)data.get(Keys.DEVICE_ID));
						
						// Entries for the "default" device are not stored; a missing device id
						// throws and the node is skipped.
						if ((tName.equalsIgnoreCase("default"))) {
							continue;
						}
						
						putEntry((String)data.get(Keys.NAME), (String)data.get(Keys.DEVICE_ID), data);
					}
					catch (Exception ex) {
						// Inner try/catch: loop control.
						continue;
					}
				}
			}
			catch (Exception ex) {
			}
			
			// Now assemble the local contacts
			try {
				List    ltl = contactsTree.selectNodes(
						"/" + Keys.LOCAL_CONTACTS + "/" + Keys.CONTACT);
				
				for (Iterator i = ltl.iterator(); i.hasNext(); ) {
					try {
						data    = contactsTree.toMap((Node)i.next());
						tName   = ((String)data.get(Keys.DEVICE_ID));
						
						if ((tName.equalsIgnoreCase("default"))) {
							continue;
						}
						
						putEntry((String)data.get(Keys.NAME), (String)data.get(Keys.DEVICE_ID), data);
						// Only local contacts are mirrored into the group; online contacts are
						// just stored.
						replicateToStore((String)data.get(Keys.NAME), (String)data.get(Keys.DEVICE_ID));
					}
					catch (Exception ex) {
						// Inner try/catch: loop control.
						continue;
					}
				}
			}
			catch (Exception ex) {
			}
			// The return still runs the finally block, which records the device count, runs a full
			// refresh on this thread and clears the running flag.
			removeDuplicates();
			return;
		}
		catch (Exception ex) {
		}
		finally {
			try {
				// Counts every known contact, expired ones included.
				Quota.record(StatType.DEVICES_COUNT.name(), Integer.valueOf(collectContacts(true).size()));
			}
			catch (Exception ex) {}
			refreshAll();
			running.set(false);
		}
	}
	
	private static void removeDeviceNodes(XmlReader contactsTree) {
		// Nodes whose name is the local user's are never removed; for others, only a MARKED text
		// of "true" in any case removes the node. A failed lookup keeps the node.
		String              rootdir = "//device";
		List             ltl =
			contactsTree.selectNodes(rootdir);
		String              tName   = null;
		boolean             remove  = false;
		
		for (Iterator i = ltl.iterator(); i.hasNext(); ) {
			try {
				Node        node    = (Node)i.next();
				tName   = null;
				remove  = false;
				
				try {
					tName   = contactsTree.getText(node, Keys.NAME);
					
					if (!tName.equalsIgnoreCase(Log.getInstance().getUserName())) {
						remove  = Boolean.parseBoolean(contactsTree.getText(node, Keys.MARKED));
					}
				}
				catch (Exception ex) {}
				
				if (remove) {
					XmlReader.removeNode(node);
				}
			}
			catch (Exception ex) {
				// Inner try/catch: loop control.
			}
		}
	}
	
	/**
	 * Finds or creates an entry with the specified
	 * name and device id.
	 * @param name
	 * @param deviceId
	 * @return the entry
	 */
	private ContactEntry getOrCreateEntry(String name, String deviceId) {
		synchronized (entries) {
			// The candidate is always built. If an equal entry exists, that one is returned and
			// the candidate dropped; otherwise the candidate is appended. If the lookup throws,
			// the candidate is appended anyway.
			ContactEntry candidate = new ContactEntry(this, name, deviceId);
			
			try {
				if (entries.contains(candidate)) {
					candidate = (ContactEntry)entries.get(entries.indexOf(candidate));
				}
				else {
					entries.add(candidate);
				}
			}
			catch (Exception ex) {
				entries.add(candidate);
			}
			
			return candidate;
		}
	}
	
	/**
	 * Get 'entry' for a contact with associated name
	 * and deviceId.  If no such contact exists in store, 
	 * one is created.
	 * @param name
	 * @param deviceId
	 * @return a Map containing the value for specified name and deviceId
	 */
	public final Map getEntryMap(String name, String deviceId) {
		// Creates an empty entry as a side effect when none matches.
		return getOrCreateEntry(name, deviceId).getAttributes();
	}
	
	/**
	 * @return false if the specified contact has been marked.
	 */
	private boolean isRecentlyActive(Map entry) {
		boolean result = true;
		
		// The local device is always treated as active.
		if (!((String)entry.get(Keys.DEVICE_ID)).equalsIgnoreCase(Log.getInstance().getDeviceId())) {
			try {
				// getValue creates an entry if none exists, so this check can add entries. A
				// failed lookup leaves the contact active.
				result = !Boolean.parseBoolean(INSTANCE.getValue((String)entry.get(Keys.NAME), (String)entry.get(Keys.DEVICE_ID), Keys.MARKED));
			}
			catch (Exception ex) {
				
			}
		}
		
		if (result) {
			try {
				Calendar       oneDayAgo = Calendar.getInstance();
				
				// HOUR with -24 moves the calendar back one day.
				oneDayAgo.add(Calendar.HOUR, -24);
				
				if (!isAccepted((String)entry.get(Keys.NAME), (String)entry.get(Keys.DEVICE_ID))) {
					result = false;
				}
				else if (entry.containsKey(Keys.LAST_SEEN)) {
					Calendar       lastChecked = Calendar.getInstance();
					
					// LAST_SEEN holds epoch milliseconds as text; a value that does not parse is
					// absorbed by the catch.
					lastChecked.setTimeInMillis(Long.parseLong((String)entry.get(Keys.LAST_SEEN)));
					
					if (lastChecked.before(oneDayAgo)) {
						result = false;
					}
				}
			}
			catch (Exception ex) {
			}
		}
		
		return result;
	}
	
	/**
	 * Returns a list of the contacts that are not expired.
	 * @return
	 */
	public final List getContacts() {
		return collectContacts(false);
	}
	
	/**
	 * Return all contacts that we know of, even if expired.
	 * @return
	 */
	public final List getAllContacts() {
		return collectContacts(true);
	}
	
	@SuppressWarnings("unchecked")
	private List collectContacts(boolean includeExpired) {
		// Sources are merged in priority order: stored entries, then members of the group, then
		// the offline store. The first map seen for a contact key wins, so a stored entry hides a
		// group member with the same key.
		List              result    = new LinkedList();
		Map                 candidate = null;
		Set                 saw       = new HashSet();
		Log log = Log.getInstance();
		String localName = log.getDeviceId();
		String        nameKey = null;
		
		for (ContactEntry entry : (List<ContactEntry>)copyEntryMaps()) {
			try {
				candidate = entry.attributes;
				
				// Entries named "Eldanex" are never listed; an entry without a name throws here and
				// is skipped.
				if (((String)candidate.get(Keys.NAME)).equalsIgnoreCase("Eldanex")) {
					continue;
				}
				
				nameKey = Log.contactKey((String)candidate.get(Keys.NAME), (String)candidate.get(Keys.DEVICE_ID));
				
				if (!includeExpired && !isRecentlyActive(candidate)) {
					continue;
				}
				else if (!saw.contains(nameKey) && !localName.equalsIgnoreCase((String)candidate.get(Keys.DEVICE_ID))) {
					// The local device is left out in this pass only; a group member with the
					// local device id can still be listed.
					result.add(candidate);
					saw.add(nameKey);
				}
			}
			catch (Exception ex) {}
		}

		// Group members skip the local-device check and are filtered for activity only when
		// expired contacts are excluded.
		for (Map user : (List<Map>)Log.getInstance().getGroupMembers(Log.getInstance().getGroupId(groupName))) {
			try {
				candidate = user;
				
				if (((String)candidate.get(Keys.NAME)).equalsIgnoreCase("Eldanex")) {
					continue;
				}
				
				nameKey = Log.contactKey((String)candidate.get(Keys.NAME), (String)candidate.get(Keys.DEVICE_ID));
				
				if (saw.contains(nameKey)) {
					continue;
				}
				else if (!includeExpired) {
					if (!isRecentlyActive(candidate)) {
						continue;
					}
				}
				
				result.add(candidate);
				saw.add(nameKey);
			}
			catch (Exception ex) {}
		}
		
		if (OfflineStore.isActive()) {
			// Offline-store contacts are always filtered for activity, even when expired contacts
			// are requested.
			for (Map user : (List<Map>)OfflineStore.getContacts()) {
				try {
					nameKey = Log.contactKey((String)user.get(Keys.NAME), (String)user.get(Keys.DEVICE_ID));
					
					if (saw.contains(nameKey)) {
						continue;
					}
					else if (!isRecentlyActive(user)) {
						continue;
					}
					
					result.add(user);
					saw.add(nameKey);
				}
				catch (Exception ex) {}
			}
		}
		
		// Accepted contacts come first, then the rest by name.
		Collections.sort(result, comparator);
		
		return result;
	}
	
	/**
	 * @param name
	 * @return a list of maps for the specified correspondent
	 */
	@SuppressWarnings("unchecked")
	public final List getMapsForName(String name) {
		List      result  = null;
		
		// Matching is case-insensitive; an unknown name yields an empty list, never null.
		synchronized (entries) {
			result = new LinkedList();
			
			for (ContactEntry entry : ((List<ContactEntry>)entries)) {
				try {
					if (entry.name.equalsIgnoreCase(name)) {
						result.add(entry.getAttributes());
					}
				}
				catch (Exception ex) {
				}
			}
		}
		return result;
	}
	
	/**
	 * 
	 * @param name
	 * @param deviceId
	 * @param key
	 * @return	The value for specified key.  If no such entry
	 *          exists, a new one is created.  If an exception
	 *          occurs, the empty string is returned.
	 */
	public final String getValue(String name, String deviceId, String key) {
		try {
			// Never returns null: a missing key or any failure gives "". Asking for an unknown
			// pair creates its entry.
			String              value = (String)getOrCreateEntry(name, deviceId).getAttributes().get(key);
			
			if (value == null) {
				return "";
			}
			else {
				return value;
			}
		}
		catch (Exception ignore) {
		}
		
		return "";
	}

	/**
	 * Set specified 'key' to specified 'value'.
	 * @param name
	 * @param deviceId
	 * @param key
	 * @param value
	 */
	public final void setValue(String name, String deviceId, String key, String value) {
		try {
			ContactEntry        entry = null;
			
			entry = getOrCreateEntry(name, deviceId);
			entry.setAttribute(key, value);
			// Every write also stamps MODIFIED with the current time in epoch milliseconds. Any
			// Throwable is swallowed.
			entry.setAttribute(Keys.MODIFIED, Long.toString(new Date().getTime()));
		}
		catch (Throwable ex) {}
	}
	
	/**
	 * The primary map is the one associated with the device we primarily
	 * want to use when we set up a connection.
	 * @param name
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public final Map getPrimaryMap(String name) {
		Map result = null;
		ContactEntry        contact   = null;
		
		
		synchronized (entries) {
			// The last non-default device for the name wins unless one is accepted, which ends the
			// scan. Example: devices d1 then d2 with only d1 accepted give d1; with neither
			// accepted, d2.
			for (ContactEntry entry : ((List<ContactEntry>)entries)) {
				contact = entry;
				Map candidate = contact.getAttributes();
				try {
					if (!((String)candidate.get(Keys.NAME)).equalsIgnoreCase(name)) {
						continue;
					}
					
					try {
						if (!((String)candidate.get(Keys.DEVICE_ID)).equalsIgnoreCase("default")) {
							result = candidate;
							try {
								if (((String)result.get(Keys.ACCEPTED)).equalsIgnoreCase("true")) {
									break;
								}
							}
							catch (Exception ignore) {
							}
						}
					}
					catch (Exception ignore) {
						
					}
				}
				catch (Exception ex) {}
			}
		}
		
		// If we haven't got one, make one up.
		if (result == null) {
			// The made-up map is not stored, so each call without a match builds a new one.
			result = new HashMap();
			result.put(Keys.NAME, name);
			result.put(Keys.DEVICE_ID, "default");
		}
		
		return result;
	}
	
	/**
	 * Sort a list of contact maps so that accepted contacts
	 * come first, then by name.
	 * @param input
	 */
	@SuppressWarnings("unchecked")
	public static void sortContacts(List input) {
		Collections.sort(input, comparator);
	}
	
	/**
	 * @param name
	 * @return the name to display for a correspondent. This is the
	 *           display name of the primary map if set, or if none, the
	 *           display name of the first entry by that name, or if all
	 *           fails, the part of the supplied name before any '@'
	 */
	public final String getDisplayName(String name) {
		String              result = null;
		String              value  = null;
		
		try {
			// getPrimaryMap never returns null or an empty map, so the getMapsForName fallback
			// runs only when the primary map has no display name.
			Map primary = getPrimaryMap(name);
			
			if (primary != null && !primary.isEmpty()) {
				result = (String)primary.get(Keys.DISPLAY_NAME);
			}
			
			if (result == null) {
				// An empty list throws here and falls through to the name-based fallback.
				result = (String)((Map)getMapsForName(name).get(0)).get(Keys.DISPLAY_NAME);
			}
			
			if (result == null || result.isEmpty()) {
				// An empty display name is treated like a missing one.
				throw new Exception();
			}
		}
		catch (Exception ignore) {
			try {
				// Example: "x@y" gives "x"; a name without '@' is used whole. A null name gives
				// null.
				if (name.contains("@")) {
					value = name.substring(0, name.indexOf("@"));
				}
				else {
					value = name;
				}
			}
			catch (Exception ex) {
				value = name;
			}

			result = value;
		}
		
		return result;
	}
	
	/**
	 * @param name
	 * @return the secondary name to display for a correspondent. This is the
	 *           secondary name of the primary map if set, or if none, that
	 *           of the first entry by that name, or if all fails, the
	 *           empty string
	 */
	private String getSecondaryName(String name) {
		String              result = null;
		
		try {
			Map primary = getPrimaryMap(name);
			
			if (primary != null && !primary.isEmpty()) {
				result = (String)primary.get(Keys.SECONDARY_NAME);
			}
			
			if (result == null) {
				result = (String)((Map)getMapsForName(name).get(0)).get(Keys.SECONDARY_NAME);
			}
			
			if (result == null || result.isEmpty()) {
				throw new Exception();
			}
		}
		catch (Exception ignore) {
			// Any missing or empty secondary name ends up as the empty string.
			result = "";
		}
		
		return result;
	}
	
	/**
	 *  @return the name used to identify the specified 'contact':
	 *   the display name followed by the secondary name.  If that
	 *   fails, the name of the contact.
	 *   
	 * @param name 
	 * @return a string which identifies the specified 'contact'
	 */
	public final String getLabel(String name) {
		String              result  = null;
		
		try {
			// An empty secondary name leaves a trailing space, e.g. "x ".
			result = getDisplayName(name) + " " + getSecondaryName(name);
		}
		catch (Exception ex) {
			result = name;
		}
		
		return result;
	}
	
	/**
	 * @param name  name of the device
	 * @param deviceId specific id of the device
	 * @return a string to use to describe the specified device
	 */
	public final String getDescription(String name, String deviceId) {
		String              dName   = null;
		String              dType   = null;
		String              dVer    = null;
		StringBuilder       result  = new StringBuilder();
		
		try {
			dName = getValue(name, deviceId, Keys.DISPLAY_NAME);
			if (dName == null || dName.length() == 0) {
				dName = name;
			}
			dType = getValue(name, deviceId, Keys.DEVICE_TYPE);
			dVer  = getValue(name, deviceId, Keys.DEVICE_VERSION);
			// Format is name(type, version) with no space before the parenthesis; a blank part
			// stays blank, e.g. "x(, 2)". The display name falls back to the contact name when
			// empty.
			result.append(dName);
			if ((dType != null && dType.length() > 0) ||
					(dVer != null && dVer.length() > 0)) {
				result.append("(");
				result.append(dType);
				result.append(", ").append(dVer);
				result.append(")");
			}
		}
		catch (Exception ex) {
		}
		return result.toString();
	}
	
	/**
	 * @param name
	 * @param deviceId
	 * @return true if the specified name and device id correspond to a 
	 *        known and authorized contact.
	 */
	public final boolean isKnownContact(String name, String deviceId) {
		boolean result = false;
		Map     contact = null;
		boolean saw     = false;
		
		
		// These cases accept any device id without consulting the entry list.
		if (name.equalsIgnoreCase("Eldanex") ||
			name.equalsIgnoreCase(Log.getInstance().getUserName()) ||
			(OfflineStore.isLocalOnly() ||
			 OfflineStore.isActive())) {
			result = true;
		}
		else {
			synchronized (this.entries) {
				for (ContactEntry entry : ((List<ContactEntry>)entries)) {
					contact = entry.getAttributes();
					
					try {
						// Name and device id both match case-insensitively; the first full match
						// ends the scan.
						if (!((String)contact.get(Keys.NAME)).equalsIgnoreCase(name)) {
							continue;
						}
						else {
							saw = true;
						}
						
						if (((String)contact.get(Keys.DEVICE_ID)).equalsIgnoreCase(deviceId)) {
							result = true;
							break;
						}
					}
					catch (Exception ignore) {}
				}
			}
		}
		
		// A known name with the default device id is accepted.
		if (!result) {
			// saw is set when any entry carries the name, whatever its device.
			if (saw && deviceId.equalsIgnoreCase("default")) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param name
	 * @param deviceId
	 * @return true if the connection address for the specified contact
	 *         is that for the current connection
	 */
	private boolean matchesCurrentState(String name, String deviceId) {
		// An unset address is "", which matches only an empty current address.
		return getValue(name, deviceId, Keys.ADDRESS)
		                      .equalsIgnoreCase(Log.getInstance().currentAddress);
	}
	
	/**
	 * Is the specified name & device ID the current selected entry?
	 * @param name
	 * @param deviceId
	 * @return
	 */
	public final boolean isSelected(String name, String deviceId) {
		boolean result = false;
		
		if (matchesCurrentState(name, deviceId)) {
			try {	
				result = Boolean.parseBoolean(getValue(name, deviceId, Keys.SELECTED));
			}
			catch (Exception ex) {
			}
		}
		
		return result;
	}

	private boolean isMarked(String name, String deviceId) {
		boolean result = false;
		
		try {	
			result = Boolean.parseBoolean(getValue(name, deviceId, Keys.MARKED));
		}
		catch (Exception ex) {
		}
		
		return result;
	}
	
	/**
	 * Check to see if we have a connection to the specified name and device ID
	 * and record the connection state.
	 * @param name
	 * @param deviceId
	 */
	public final void checkConnection(String name, String deviceId) {
		// 2: reachable at the public address, 1: at the local address, 0: offline
		int    result  = 0;
		
		try {
			boolean connected = false;
			
			// The public address is tried first, then the local one, both on the stored PORT. A
			// non-numeric port throws and records 0.
			if ((connected = Log.isReachable(getValue(name, deviceId, Keys.ADDRESS), 
			                          Integer.parseInt(getValue(name, deviceId, Keys.PORT)), 
					                  5000))) {
				result = 2;
			}
			else if ((connected = Log.isReachable(getValue(name, deviceId, Keys.LOCAL_ADDRESS), 
					                       Integer.parseInt(getValue(name, deviceId, Keys.PORT)), 
					                       5000))) {
				result = 1;
			}
			else {
				result = 0;
			}
			
			if (connected && matchesCurrentState(name, deviceId)) {
				// SELECTED is true only when reachable and the stored address matches the current
				// one.
				setValue(name, deviceId, Keys.SELECTED, Boolean.toString(true));
			}
			else {
				setValue(name, deviceId, Keys.SELECTED, Boolean.toString(false));
			}
		}
		catch (Exception ignore) {
		}
		finally {
			// The state is written even when the checks above throw.
			setValue(name, deviceId, Keys.CONNECTION_STATE, Byte.toString((byte)result));
		}
	}
	
	
	/**
	 * Stores the specified attributes in the entry for the specified name
	 * and device id.  If no such entry exists, it is added.
	 * @param name
	 * @param deviceId
	 * @param attributes
	 */
	public final void putEntry(String name, String deviceId, Map attributes) {
		try {
			// The caller's map is changed so its NAME and DEVICE_ID agree with the arguments
			// before it replaces the entry's attributes.
			attributes.put(Keys.NAME, name);
			attributes.put(Keys.DEVICE_ID, deviceId);
			getOrCreateEntry(name, deviceId).setAttributes(attributes);
		}
		catch (Exception ignore) {}
	}
	
	/**
	 * Starts a background thread that queries all known devices
	 * for their status, unless a refresh is already running.
	 */
	public final void startRefreshThread() {
		if (!refreshing.get()) {
			Thread  vThread = new RefreshThread(this);
			// Runs at minimum priority; refreshAll rechecks the refreshing flag itself.
			vThread.setPriority(Thread.MIN_PRIORITY);
			vThread.start();
		}
	}
	
	/**
	 * Execute a refresh.
	 * If a refresh is already running, this does nothing.
	 */
	public final void refreshAll() {
		if (refreshing.compareAndSet(false, true)) {
			String         tName = null;
			
			tName = Thread.currentThread().getName();
			refreshing.set(true);
			
			try {
				ContactEntry        entry       = null;
				Map                 candidate   = null;
				
				// Iterating copies lets refreshContact remove entries from the live list without
				// disturbing this loop.
				for (Iterator i = copyEntryMaps().iterator(); i.hasNext(); ) {
					entry       = (ContactEntry)i.next();
					candidate   = entry.getAttributes();
					
					try {
						// Skip entries for the default device.
						if (!((String)candidate.get(Keys.DEVICE_ID)).equalsIgnoreCase("default")) {
							refreshContact((String)candidate.get(Keys.NAME), (String)candidate.get(Keys.DEVICE_ID));
						}
					}
					catch (Exception ignore) {
					}
				}
			}
			catch (Throwable ignore) {
				return;
			}
			finally {
				// Runs even after the return in the catch, so on failure too the flag is cleared
				// and the status event published.
				refreshing.set(false);
				EventDispatcher.publish(EventType.CONTACTSTATUSCHANGED, "");
			}
		}
	}
	
	/**
	 * refreshes the specified contact
	 * @param name
	 * @param deviceId
	 */
	public final void refreshContact(String name, String deviceId) {
		// The local device, marked devices of others, everyone else while offline, and unaccepted
		// pairs are never refreshed. isAccepted can create the entry.
		if (name.equalsIgnoreCase(Log.getInstance().getUserName()) &&
			(Log.getInstance().getDeviceId().equalsIgnoreCase(deviceId))) {
			return;
		}
		else if (!name.equalsIgnoreCase(Log.getInstance().getUserName()) &&
				 isMarked(name, deviceId)) {
			return;
		}
		else if (!name.equalsIgnoreCase(Log.getInstance().getUserName()) &&
				 Log.getInstance().isOffline()) {
			return;
		}
		else if (!isAccepted(name, deviceId)) {
			return;
		}
		
		StringBuilder          payload = new StringBuilder();
		
		payload.append(Log.element(Keys.SENDER, Log.getInstance().getUserName()));
		payload.append(Log.element(Keys.TARGET_DEVICE, deviceId));
		
		try {
			File        target = null;
			
			// The local user's "<user>.jpg" in the data directory, if present, is sent encoded
			// with the payload.
			target = new File(Log.getDataDirectory(), 
					                  Log.getInstance().getUserName() + ".jpg");
			if (target.exists()) {
				FileInputStream     in = null;
				
				try {
					in = new FileInputStream(target);
					payload.append(Log.element(Keys.IMAGE, new String(Packet.encode(Packet.readBytes(in)))));
					payload.append(Log.element(Keys.HAS_IMAGE, Keys.TRUE_VALUE));
					in.close();
				}
				catch (Exception exx) {
				}
			}
		}
		catch (Exception ex) {}
		
		payload.append(buildPayload());
		
		
		try {
			int     tries = 0;
			
			try {
			   tries = Integer.parseInt(getValue(name, deviceId, Keys.RETRIES));
		    }
		    catch (Throwable ex) {
			   tries = 0;
		    }
		    // Each refresh counts one retry; once the count passes 5 the contact moves to the
		    // offline store and its entry is removed, but the message below is still sent.
		    tries++;
		    
		    setValue(name, deviceId, Keys.RETRIES, Integer.toString(tries));
		    if (tries > 5) {
		    	OfflineStore.add(name, deviceId);
		    	synchronized (entries) {
		    		entries.remove(new ContactEntry(this, name, deviceId));
		    	}
		    }
		}
		catch (Exception ex) {
		}
		
		Log.getInstance().send(name, deviceId, "8", payload.toString());
	}	
	
	/**
	 * Generate the contact payload describing the local device
	 * @return
	 */
	public final String buildPayload() {
		StringBuilder payload = new StringBuilder();
		
		payload
		      .append(Log.openTag(Keys.CONTACT))
		      .append(Log.toXml(getOrCreateEntry(Log.getInstance().getUserName(), Log.getInstance().getDeviceId()).getAttributes()))
		      .append(Log.closeTag(Keys.CONTACT));
		return payload.toString();
	}
	
	/**
	 * Generate the payload describing all entries of 'name'
	 * @param name
	 * @return
	 */
	public final String buildPayloadFor(String name) {
		StringBuilder       entries = new StringBuilder();
		
		try {
			// The local builder shadows the field, so the list is reached through this.entries.
			synchronized (this.entries) {
				for (ContactEntry entry : ((List<ContactEntry>)this.entries)) {
					try {
						if (entry.name.equalsIgnoreCase(name)) {
							entries.append(Log.openTag(Keys.CONTACT))
							       .append(Log.toXml(entry.getAttributes()))
							       .append(Log.closeTag(Keys.CONTACT));
						}
					}
					catch (Exception ex) {}
				}
			}
		}
		catch (Exception ex) {
			
		}
		
		return entries.toString();
	}
	
	/**
	 * Generate string describing the specified map
	 * @param map
	 * @return
	 */
	public static StringBuilder describe(Map map) {
		// Example: type "pc", version "2", device id "abcdef123456" give "pc, 2, abcdef12". A
		// separator follows any earlier part even when the device id is absent, and a DEVICE_TIME
		// that does not parse is appended as is.
		StringBuilder		result		= new StringBuilder();
		
		if (map.get(Keys.DEVICE_TYPE) != null) {
			result.append((String)map.get(Keys.DEVICE_TYPE));
		}
		
		if (map.get(Keys.DEVICE_VERSION) != null) {
			if (result.length() > 0) {
				result.append(", ");
			}
			
			result.append((String)map.get(Keys.DEVICE_VERSION));
		}
		
		if (map.get(Keys.DEVICE_TIME) != null) {
			if (result.length() > 0) {
				result.append(", ");
			}
			
			try {
				result.append(Packet.formatTime(Long.parseLong((String)map.get(Keys.DEVICE_TIME))));
			}
			catch (Exception ex) {
				result.append((String)map.get(Keys.DEVICE_TIME));
			}
		}
		if (result.length() > 0) {
			result.append(", ");
		}
		
		try {
			if (map.get(Keys.DEVICE_ID) != null) {
				if (((String)map.get(Keys.DEVICE_ID)).length() >= 8) {
					result.append(((String)map.get(Keys.DEVICE_ID)).substring(0, 8));
				}
				else {
					result.append((String)map.get(Keys.DEVICE_ID));
				}
			}
		}
		catch (Exception ex) {
			
		}
		
		return result;
	}
	
	/**
	 * Generate a detailed description of the specified entry
	 * @param name
	 * @param deviceId
	 * @return
	 */
	public final StringBuilder describeEntry(String name, String deviceId) {
		StringBuilder  result = new StringBuilder();
		String     entry  = null;
		
		// Example: "x", type "pc", device "abcdef123456" give "x-pc-abcdef12". A null device id
		// leaves a trailing "-".
		result.append(getDisplayName(name));
		entry = getValue(name, deviceId, Keys.DEVICE_TYPE);
		if (entry != null && !entry.isEmpty()) {
			result.append("-").append(entry);
		}
		
		try {
			result.append("-");
			if (deviceId.length() >= 8) {
				result.append(deviceId.substring(0, 8));
			}
			else {
				result.append(deviceId);
			}
		}
		catch (Exception ex) {
		
		}
		
		return result;
	}
	
	/**
	 * Update device status for the specified contact.  An empty device id
	 * is treated as the default device.
	 * @param name
	 * @param deviceId
	 * @param online
	 */
	public final void updateStatus(String name, String deviceId, boolean online) {
		// A null or empty name, or a null device id, is ignored; an empty device id means
		// "default".
		if(name == null || name.isEmpty() ||
           deviceId == null ) {
			return;
		}
		else if (deviceId.isEmpty()) {
			deviceId = "default";
		}
		
		// The pair is mirrored into the group whatever the status.
		replicateToStore(name, deviceId);
		
		// An offline report for a name already known only updates the group; otherwise
		// notifyStatus requests fresh contacts with check true.
		if (online || !hasEntryNamed(name)) {
			notifyStatus(name, true);
			EventDispatcher.publish(EventType.CONTACTSTATUSCHANGED, "");
		}
	}

	private void replicateToStore(String name, String deviceId) {

		// ensureGroup yields the group id; the member is added only when absent, so repeat calls
		// add nothing.
		String pid = Log.getInstance().ensureGroup(groupName);
		if (!Log.getInstance().isGroupMember(pid, name, deviceId)) {
			Log.getInstance().addGroupMember(pid, name, deviceId);
		}
	}
	
	/**
	 * @param name
	 * @return true if we have an entry by the specified name
	 */
	@SuppressWarnings("unchecked")
	public final boolean hasEntryNamed(String name) {
		boolean     result    = false;
		Map         candidate = null;
		
		// Case-insensitive; entries without a name are skipped.
		synchronized (entries) {
			for (ContactEntry entry : ((List<ContactEntry>)entries)) {
				candidate = entry.getAttributes();
				try {
					if (!((String)candidate.get(Keys.NAME)).equalsIgnoreCase(name)) {
						continue;
					}
					
					result = true;
					break;
				}
				catch (Exception ex) {
					// Suppress any errors from malformed configurations
				}
			}
		}
		
		return result;
	}
	
	/**
	 * @param name
	 * @param check
	 */
	public final void notifyStatus(String name, boolean check) {
		try {
			// A null name throws on the first test and is swallowed; the local user is never
			// notified.
			if (!name.equalsIgnoreCase(Log.getInstance().getUserName()) &&
				name != null && !name.isEmpty()) {
				StringBuilder          payload  = null;
				 payload = new StringBuilder();
				 payload.append(Log.element(Keys.NAME, Log.getInstance().getUserName()));
				 payload.append(Log.element(Keys.TARGET, name));
				 payload.append(Log.element(Keys.CHECK, Boolean.toString(check)));
				
				String      response = Log.getInstance().request("ct", payload.toString());
				
				if (!OfflineStore.isLocalOnly()) {
					// Calls syncContacts directly, so the reply is applied even while sync() is
					// running. Skipped in local-only mode.
					syncContacts(Log.getInstance().parseContacts(response));
				}
			}
		}
		catch (Exception ignore) {
		}
	}
	
	/**
	 * Remove the devices of contacts that also have
	 * a default entry.
	 */
	private void removeDuplicates() {
		ContactManager      self      = this;
		Map                 entry     = null;
		// Works on collectContacts(true), so "Eldanex" entries and the local device are not
		// considered.
		List        entries   = self.collectContacts(true);
		List           deleteStore = new LinkedList();
		Set             toDelete    = new HashSet();
	
		for (Iterator i = entries.iterator(); i.hasNext(); ) {
			entry = (Map)i.next();
			
			if (((String)entry.get(Keys.DEVICE_ID)).equalsIgnoreCase("default")) {
				// Names match exactly here, unlike the case-insensitive checks elsewhere. Example:
				// bob/default and bob/d1 lead to removeDevice for bob/d1 only.
				toDelete.add(entry.get(Keys.NAME));
			}
		}
		
		for (Iterator i = entries.iterator(); i.hasNext(); ) {
			entry = (Map)i.next();
			
			if (((String)entry.get(Keys.DEVICE_ID)).equalsIgnoreCase("default")) {
				continue;
			}
			else if (!toDelete.contains(entry.get(Keys.NAME))) {
				continue;
			}
			
			deleteStore.add(entry);
		}
		
		
		for (Iterator i = deleteStore.iterator(); i.hasNext(); ) {
			entry = (Map)i.next();
			
			try {
				// Removal goes through Log; the entries list is not changed here.
				Log.getInstance().removeDevice((String)entry.get(Keys.NAME), (String)entry.get(Keys.DEVICE_ID));
			}
			catch (Exception ex) {}
		}
	}
	
	/**
	 * Reset all connections to the specified
	 * destination.
	 * @param name
	 */
	public final void reconnectAll(String name) {
		String         tName   = name;
		
		try {
			// getMapsForName returns a separate list, so disconnect can remove entries while this
			// loop runs.
			List           idList  = getMapsForName(tName);
			
			for (Iterator i = idList.iterator(); i.hasNext(); ) {
				try {
					Map    map = (Map)i.next();
					name = ((String)map.get(Keys.NAME));
					disconnect(name, (String)map.get(Keys.DEVICE_ID));
				}
				catch (Exception ignore) {}
			}
		}
		catch (Exception ignore) {
		}
	}
	
	/**
	 * Drop our current connection to the specified
	 * contact and signal the change.
	 * @param name
	 * @param deviceId
	 */
	public final void disconnect(String name, String deviceId) {
		try {
			synchronized (entries) {
				// The entry is dropped, the connection closed and group membership removed; a
				// failure skips the remaining steps.
				ContactEntry        target  = new ContactEntry(this, name, deviceId);
				entries.remove(target);
			}
			Log.getInstance().closeConnection(name, deviceId);
			
			String pid = Log.getInstance().getGroupId(groupName);
			Log.getInstance().removeGroupMember(pid, name, deviceId);
		}
		catch (Exception ignore) {}
		
		// The thread is started even when the steps above fail.
		new ConnectThread(this, name, deviceId).start();
	}
	
	/**
	 * @param pending
	 * @return
	 */
	public static String buildConnectPrompt(Map pending) {
		// Example: name "x@y" without a display name gives "x(x@y) would like to connect with you.
		// Accept?"
		return (INSTANCE.getDisplayName((String)pending.get(Keys.NAME)) + "(" + 
		               (String)pending.get(Keys.NAME) + ") " + 
		               "would like to connect with you. Accept?");
	}
	
	/**
	 * @param contact the name of the contact
	 * @param deviceId the contact's device name
	 * @return  the acceptance status of this contact
	 */
	public final boolean isAccepted(String contact, String deviceId) {
		boolean     result        = false;
		
		try {
			// Compared case-insensitively with Keys.TRUE_VALUE; a missing value is "" and reads as
			// not accepted.
			result = (getValue(contact, deviceId, Keys.ACCEPTED).equalsIgnoreCase(Keys.TRUE_VALUE));
		}
		catch (Exception ignore) {
		}
		
		return result;
	}
	
	/**
	 * Sets the acceptance state of the specified contact
	 * @param contact
	 * @param deviceId
	 * @param acceptance
	 */
	public final void setAccepted(String contact, String deviceId, boolean acceptance) {
		boolean     old        = false;
		
		try {
			old = Boolean.parseBoolean(getValue(contact, deviceId, Keys.ACCEPTED));
		}
		catch (Exception ignore) {
		}
		
		// The event is published only on a change; the value is stored as "true" or "false".
		if (acceptance != old) {
			setValue(contact, deviceId, Keys.ACCEPTED, Boolean.toString(acceptance));
			EventDispatcher.publish(EventType.CONTACTSTATUSCHANGED, "");
		}
	}
	
	/**
	 * @return configured server host
	 */
	public final String getServerHost() {
		String result = null;
		
		// The local user's own entry may override the host; an unset value comes back as "" and
		// falls through to the preference.
		if ((result = getHostValue(Log.getInstance().getUserName(),
				                     Log.getInstance().getDeviceId())) == null) {
			result = Preferences.get((Keys.SERVER_HOST), "www.service-host.example");
		}
		else if (result == null || result.isEmpty()) {
			result = Preferences.get((Keys.SERVER_HOST), "www.service-host.example");
		}
		
		return result;
	}
	
	/**
	 * @return configured server port
	 */
	public final String getServerPort() {
		String result = null;
		
		if ((result = getPortValue(Log.getInstance().getUserName(),
				                     Log.getInstance().getDeviceId())) == null) {
			// Same rule as getServerHost, with "80" as the last default.
			result = Preferences.get((Keys.SERVER_PORT), "80");
		}
		else if (result == null || result.isEmpty()) {
			result = Preferences.get((Keys.SERVER_PORT), "80");
		}
		
		return result;
	}

	/**
	 * @param owner the name of the contact
	 * @param selected the device id of the contact
	 * @return
	 */
	public final String getHostValue(String owner, String selected) {
		return getValue(owner, selected, Keys.SERVER_HOST);
	}
	
	/**
	 * @param owner the name of the contact
	 * @param selected the device id of the contact
	 * @return
	 */
	public final String getPortValue(String owner, String selected) {
		return getValue(owner, selected, Keys.SERVER_PORT);
	}

}
