/*
 * Keeps a process-wide registry of contact devices, each stored as a MessageEnvelope whose
 * attribute map is found by its user id and device id, plus a map of pending connection requests
 * keyed by user id. loadContacts rebuilds both from a server XML document, filters entries by
 * device id and last-seen time, then starts a status refresh, fires a status-changed event and
 * hands stale entries to a background send thread. Most getters and setters go through
 * getOrCreateEntry, so reading a field for an unknown pair adds an empty entry to the list.
 * buildContactList merges in-memory entries, stored group records and private cloud clients into
 * one sorted list without duplicate pairs. Three AtomicBoolean flags keep overlapping loads,
 * refreshes and background sends from starting together.
 */
package com.torlevel.eldanex.core;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

import com.eldanex.email.AccountManager;

/**
 * Maintains the in-memory registry of contacts and available client-device
 * pairs. A singleton instance ({@link #getInstance()}) keeps a {@link List} of
 * {@link MessageEnvelope}s and a {@link Map} of pending connections, lists
 * contacts and devices and exchanges contact status with the server.
 */
public final class ContactManager {
	/**
	 * Every iteration over this list is wrapped in synchronized(contacts), as a synchronized list
	 * requires. Lookups build a fresh envelope for a user and device and pass it to contains,
	 * indexOf or remove, so entries are matched by that pair.
	 */
	private List contacts = Collections.synchronizedList(new ArrayList());
	String desktopName = "DESKTOP";

	/**
	 * Eagerly created singleton; the constructor is private, so getInstance is the only way to
	 * reach the registry.
	 */
	private static final ContactManager instance = new ContactManager();

	public static final ContactManager getInstance() {
		return instance;
	}

	/**
	 * Set while loadContacts runs; a second call that finds it set returns at once instead of
	 * clearing the list under the first.
	 */
	private AtomicBoolean syncing = new AtomicBoolean(false);
	/**
	 * Set by startBackgroundSync; while it is true, no further SendThread is started.
	 */
	AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * Maps a user id to the attribute map of its pending request; loadPending clears and refills
	 * it and updatePending removes single users.
	 */
	private Map pending = Collections.synchronizedMap(new HashMap());

	private ContactManager() {
	}

	/**
	 * Shared by buildContactList and sortContacts so both produce the same order.
	 */
	private static Comparator comparator = new EntryComparator();

	/**
	 * Sends an empty request to every connected contact device.
	 */
	public final void clearEmptyContacts() {
		try {
			// Uses the visible list, which already excludes this device, hidden devices and
			// offline ones; the connected check below re-reads the stored online flag.
			final List list = this.buildContactList(false);

			for (final Iterator it = list.iterator(); it.hasNext();) {
				try {
					// A failure for one device is printed and the loop moves on; a failure while
					// building the list is dropped by the outer catch.
					final Map map = (Map) it.next();
					if (isConnected((String) map.get(ProtocolKeys.userId), (String) map.get(ProtocolKeys.deviceId))) {
						SessionManager.getInstance().sendRequest((String) map.get(ProtocolKeys.userId), (String) map.get(ProtocolKeys.deviceId), "17",
								"<empty/>");
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		} catch (final Exception ignored) {

		}
	}

	/**
	 * Copies each envelope while holding the list lock, so callers can iterate and make slow
	 * network calls without the lock; an envelope whose copy throws is left out of the snapshot.
	 */
	private List snapshotContacts() {
		synchronized (this.contacts) {
			final List snapshot = new LinkedList();
			for (final Iterator it = this.contacts.iterator(); it.hasNext();) {
				final MessageEnvelope me = (MessageEnvelope) it.next();
				try {
					snapshot.add(me.copy());
				} catch (final Exception ignored) {
				}
			}
			return snapshot;
		}
	}

	/**
	 * Populates the contacts list from an XML response document returned by the
	 * server.
	 * 
	 * @param document
	 *            XML document containing contact and device elements and their
	 *            attributes.
	 */
	public final void loadContacts(final XmlDocument document) {
		// compareAndSet lets exactly one caller proceed; this also covers updatePending, which
		// calls loadContacts again with the server's reply.
		if (!this.syncing.compareAndSet(false, true)) {
			return;
		}
		this.syncing.set(true);
		this.syncing.set(true);

		// The window is a negative hour offset; with the default of -72, isSeenWithin sets its
		// cutoff to 72 hours before now.
		final int seenWindowHours = Preferences.getInt(ProtocolKeys.seenWindowKey, -24 * 3);

		final List offlineEntries = new LinkedList();

		// Pending requests are reloaded before the contact list is cleared and outside the list
		// lock.
		loadPending(document);
		System.currentTimeMillis();
		try {
			synchronized (this.contacts) {
				// Clearing and refilling happen under one lock, so code that locks the list never
				// sees it half rebuilt.
				this.contacts.clear();

				try {
					// Entries with device id "default" are never stored; entries not seen within
					// the window go to offlineEntries whatever their device id, so a recent
					// "default" entry is neither stored nor queued. An element without a device id
					// throws and is skipped.
					for (final Iterator it = document.selectElements("/" + ProtocolKeys.contactsTag + "/" + ProtocolKeys.contactTag).iterator(); it.hasNext();) {
						try {
							final Map attrs = document.getChildValuesOf((Node) it.next());
							boolean recent = isSeenWithin(attrs, seenWindowHours);
							if (!((String) attrs.get(ProtocolKeys.deviceId)).equalsIgnoreCase("default") && recent) {
								putContact((String) attrs.get(ProtocolKeys.userId), (String) attrs.get(ProtocolKeys.deviceId), attrs);
							} else if (!recent) {
								offlineEntries.add(attrs);

							}
						} catch (final Exception ignored) {
						}
					}
				} catch (final Exception ignored) {
				}
				try {
					// Same rules as the first pass, plus devices marked hidden are dropped without
					// being queued, and each stored device also gets a group record. If
					// ensureGroup throws on the group limit, the device has already been stored.
					for (final Iterator it = document.selectElements("/contactdevices/" + ProtocolKeys.contactTag).iterator(); it.hasNext();) {
						try {
							final Map attrs = document.getChildValuesOf((Node) it.next());
							boolean recent = isSeenWithin(attrs, seenWindowHours);
							if (!((String) attrs.get(ProtocolKeys.deviceId)).equalsIgnoreCase("default") && recent && !isMarkedHidden(attrs)) {
								putContact((String) attrs.get(ProtocolKeys.userId), (String) attrs.get(ProtocolKeys.deviceId), attrs);
								ensureGroup((String) attrs.get(ProtocolKeys.userId), (String) attrs.get(ProtocolKeys.deviceId));
							} else if (!recent) {
								offlineEntries.add(attrs);

							}
						} catch (final Exception ignored) {
						}
					}
				} catch (final Exception ignored) {
				}
			}
			// Runs after the list lock is released; it rebuilds the full list through
			// snapshotContacts, which takes the lock again.
			cleanupDuplicates();
		} catch (final Exception ignored) {
			// The finally block still runs after this return.
			return;
		} finally {
			// The finally steps run even when loading failed, so the device count, refresh, flag
			// reset, event and background sync always follow a started load.
			try {
				// The stored count includes hidden and offline devices because includeHidden is
				// true.
				AccountManager.setPreference(StatCounter.DEVICES_COUNT.name(), this.buildContactList(true).size());
			} catch (final Exception ignored) {
			}
			;
			startRefresh();
			this.syncing.set(false);
			Events.fireOrQueue(EventType.CONTACTSTATUSCHANGED, "");
			startBackgroundSync(offlineEntries);
		}
	}

	/**
	 * Passes the stale entries collected during the load to a low-priority SendThread.
	 */
	private void startBackgroundSync(List entries) {
		if (this.running.get()) {
			return;
		}
		this.running.set(true);
		final Thread th = new SendThread(this, entries);
		th.setPriority(Thread.MIN_PRIORITY);
		th.start();
	}

	/**
	 * A later item for the same user id replaces the earlier one; items without a user id are
	 * skipped. The event carries only the last parsed item, for example the third of three, even
	 * if that one had no user id.
	 */
	private void loadPending(final XmlDocument document) {
		synchronized (this.pending) {
			this.pending.clear();

			Map last = null;
			for (final Iterator it = document.selectElements("/" + ProtocolKeys.pendingTag + "/" + ProtocolKeys.pendingItemTag).iterator(); it.hasNext();) {
				try {
					last = document.getChildValuesOf((Node) it.next());
					final Map item = last;
					if (item.get(ProtocolKeys.userId) != null) {
						this.pending.put(item.get(ProtocolKeys.userId), item);
					}
				} catch (final Exception ignored) {
				}
			}
			if (!this.pending.isEmpty()) {
				try {
					Events.fireOrQueue(EventType.PENDINGCONNECTION, last);
				} catch (final Exception ignored) {
				}
			}
		}
	}

	/**
	 * Always builds a new envelope first; if an equal one is stored, that stored instance is
	 * returned, otherwise the new one is appended. If contains or indexOf throws, the new envelope
	 * is appended anyway.
	 */
	private MessageEnvelope getOrCreateEntry(final String contactId, final String clientId) {
		synchronized (this.contacts) {
			MessageEnvelope entry = new MessageEnvelope(this, contactId, clientId);

			try {
				if (this.contacts.contains(entry)) {
					entry = (MessageEnvelope) this.contacts.get(this.contacts.indexOf(entry));
				} else {
					this.contacts.add(entry);
				}
			} catch (final Exception e) {
				this.contacts.add(entry);
			}
			;
			return entry;
		}
	}

	/**
	 * Returns contact/device attributes as a Map
	 * 
	 * @param contactId
	 *            Contact user id
	 * @param clientId
	 *            Device id
	 * @return attribute map of the device
	 */
	public final Map getContactMap(final String contactId, final String clientId) {
		// Creates an empty entry for an unknown pair before returning its attributes.
		final MessageEnvelope entry = getOrCreateEntry(contactId, clientId);
		return entry.getAttributes();
	}

	/**
	 * A device is shown only if its stored entry is online and, when last-seen is present, was
	 * seen in the last 24 hours, e.g. 30 hours ago is hidden. The online and hidden checks read
	 * the in-memory entry for the pair, not the passed map, so a record without a stored entry is
	 * hidden. A parse failure keeps the result reached so far.
	 */
	private boolean shouldShow(Map attrs) {
		boolean display = true;
		try {
			final Calendar oneYearAgo = Calendar.getInstance();
			oneYearAgo.add(Calendar.HOUR, -24);

			if (!isConnected((String) attrs.get(ProtocolKeys.userId), (String) attrs.get(ProtocolKeys.deviceId))) {
				display = false;
			} else if (attrs.containsKey(ProtocolKeys.lastSeen)) {
				final Calendar lastContact = Calendar.getInstance();
				lastContact.setTimeInMillis(Long.parseLong((String) attrs.get(ProtocolKeys.lastSeen)));

				if (lastContact.before(oneYearAgo)) {
					display = false;
				}
			}

		} catch (final Exception e) {
		}

		// Devices other than this one are also hidden when their stored deviceHidden field is
		// "true"; a missing device id throws here and the caller skips the entry.
		if (display && !((String) attrs.get(ProtocolKeys.deviceId)).equalsIgnoreCase(SessionManager.getInstance().getDeviceId())) {
			try {
				display = !Boolean.parseBoolean(ContactManager.getInstance().getField((String) attrs.get(ProtocolKeys.userId),
						(String) attrs.get(ProtocolKeys.deviceId), ProtocolKeys.deviceHidden));
			} catch (final Exception e) {
			}
		}
		return display;
	}

	/**
	 * Returns a list of online and recently used contacts and devices
	 * 
	 * @return List containing contacts
	 */
	public final List getContacts() {
		// Only devices that pass shouldShow.
		return buildContactList(false);
	}

	/**
	 * Includes hidden and offline devices from memory and group records; private cloud clients
	 * still go through shouldShow.
	 */
	public final List getAllContacts() {
		return buildContactList(true);
	}

	private List buildContactList(boolean includeHidden) {
		final List list = new LinkedList();
		final Set seen = new HashSet();
		final String deviceId = SessionManager.getInstance().getDeviceId();
		// The three sources are merged in order: in-memory entries, then group records, then
		// private cloud clients. The first occurrence of a user and device key wins. Users named
		// "Eldanex" are skipped in the first two sources, and this device only in the first.
		for (Object element : snapshotContacts()) {
			try {
				MessageEnvelope em = (MessageEnvelope) element;
				// Reads the copy's attributes field directly, so later changes to the stored entry
				// do not affect the returned list.
				Map attrs = em.attributes;
				if (((String) attrs.get(ProtocolKeys.userId)).equalsIgnoreCase("Eldanex")) {
					continue;
				}
				final String keyString = SessionManager.joinKey((String) attrs.get(ProtocolKeys.userId), (String) attrs.get(ProtocolKeys.deviceId));
				// The own-device exclusion applies only to this first source.
				if ((includeHidden || shouldShow(attrs)) && !seen.contains(keyString) && !deviceId.equalsIgnoreCase((String) attrs.get(ProtocolKeys.deviceId))) {
					list.add(attrs);
					seen.add(keyString);
				}
			} catch (final Exception ignored) {
			}
		}
		// Group records are stored under the name-derived id of the current group.
		for (Object element : SessionManager.getInstance().listRecords(generateUuid(this.groupName))) {
			try {
				Map map = (Map) element;
				if (((String) map.get(ProtocolKeys.userId)).equalsIgnoreCase("Eldanex")) {
					continue;
				}
				final String keyString = SessionManager.joinKey((String) map.get(ProtocolKeys.userId), (String) map.get(ProtocolKeys.deviceId));
				if (!seen.contains(keyString) && (includeHidden || shouldShow(map))) {
					list.add(map);
					seen.add(keyString);
				}
			} catch (final Exception ignored) {
			}
		}
		// Cloud clients are filtered by shouldShow even when includeHidden is true.
		if (PrivateCloud.isEnabled()) {
			for (Object element : PrivateCloud.getClients()) {
				try {
					Map attrs = (Map) element;
					final String keyString = SessionManager.joinKey((String) attrs.get(ProtocolKeys.userId), (String) attrs.get(ProtocolKeys.deviceId));
					if (!seen.contains(keyString) && shouldShow(attrs)) {
						list.add(attrs);
						seen.add(keyString);
					}
				} catch (final Exception ignored) {
				}
			}
		}
		// The cast holds because the list was created as a LinkedList above.
		Collections.sort((LinkedList) list, comparator);
		return list;
	}

	/**
	 * The cutoff is now plus hours, so hours must be negative to point into the past; with -72 a
	 * device last seen 10 hours ago returns true. A missing or unparsable last-seen value returns
	 * false, so the entry counts as stale.
	 */
	private static boolean isSeenWithin(Map attrs, int hours) {
		Calendar cutoff = Calendar.getInstance();
		cutoff.add(Calendar.HOUR, hours);
		try {
			Calendar lastSeen = Calendar.getInstance();
			lastSeen.setTimeInMillis(Long.parseLong((String) attrs.get(ProtocolKeys.lastSeen)));
			return lastSeen.after(cutoff);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the attributes of all entries registered under a user id
	 * 
	 * @param groupId
	 *            user id
	 * @return List containing contacts
	 */
	public final List getContactsByGroup(final String groupId) {
		// Matches on the envelope's sender case-insensitively and returns the stored entries'
		// attribute maps, not snapshot copies.
		synchronized (this.contacts) {
			final List list = new LinkedList();
			for (final Iterator it = this.contacts.iterator(); it.hasNext();) {
				try {
					MessageEnvelope em = (MessageEnvelope) it.next();
					if (em.sender.equalsIgnoreCase(groupId)) {
						list.add(em.getAttributes());
					}
				} catch (final Exception ignored) {
				}
			}
			return list;
		}
	}

	/**
	 * Returns a stored attribute field
	 * 
	 * @param contactId
	 *            Contact user id
	 * @param clientId
	 *            Device id
	 * @param key
	 *            field name
	 * @return field value
	 */
	public final String getField(final String contactId, final String clientId, final String key) {
		// Never returns null: a missing key or any failure gives "". Calling it for an unknown
		// pair adds an empty entry.
		try {
			String v = (String) getOrCreateEntry(contactId, clientId).getAttributes().get(key);
			if (v == null) {
				return "";
			}
			return v;

		} catch (final Exception e) {
			return "";
		}
	}

	/**
	 * Stores attribute field
	 * 
	 * @param contactId
	 *            Contact user id
	 * @param clientId
	 *            Device id
	 * @param key
	 *            field name
	 * @param value
	 *            field value
	 */
	public final void setField(final String contactId, final String clientId, final String key, final String value) {
		// Every write also stamps the modified field with the current time in milliseconds; any
		// Throwable is dropped.
		try {
			final MessageEnvelope entry = getOrCreateEntry(contactId, clientId);
			entry.setAttribute(key, value);
			entry.setAttribute(ProtocolKeys.modified, Long.toString((new Date()).getTime()));
		} catch (Throwable e) {
		}
	}

	/**
	 * Finds a contact for user id
	 * 
	 * @param userId
	 *            Contact user id
	 * @return Map containing contact
	 */
	public final Map findContact(final String userId) {
		// Skips "default" devices and keeps the last matching device, but stops at the first one
		// marked online; with devices A offline, B online and C offline it returns B, and with all
		// offline it returns C.
		Map attributes = null;
		synchronized (this.contacts) {
			for (final Iterator it = this.contacts.iterator(); it.hasNext();) {
				MessageEnvelope mo = (MessageEnvelope) it.next();
				Map entryAttrs = mo.getAttributes();
				try {
					if (((String) entryAttrs.get(ProtocolKeys.userId)).equalsIgnoreCase(userId)) {
						try {
							if (!((String) entryAttrs.get(ProtocolKeys.deviceId)).equalsIgnoreCase("default")) {
								attributes = entryAttrs;

								try {
									if (((String) attributes.get(ProtocolKeys.isOnline)).equalsIgnoreCase("true")) {
										break;
									}

								} catch (Exception e) {
								}
							}
						} catch (final Exception ignored) {
						}
					}
				} catch (final Exception ignored) {
				}
			}
		}
		// The fallback map is new and not stored, so callers always get a non-null map with at
		// least a user id and device id.
		if (attributes == null) {
			attributes = new HashMap();
			attributes.put(ProtocolKeys.userId, userId);
			attributes.put(ProtocolKeys.deviceId, "default");
		}

		return attributes;
	}

	/**
	 * Sorts the given list in place with the shared comparator.
	 */
	public static void sortContacts(List list) {
		Collections.sort(list, comparator);
	}

	/**
	 * Returns user-friendly name for contact
	 * 
	 * @param contactId
	 *            Contact user id
	 * @return first name
	 */
	public final String getDisplayName(final String contactId) {
		// findContact never returns null or an empty map, so the group lookup runs only when the
		// first-name key is absent; an empty group list makes get(0) throw.
		try {
			final Map attributes = findContact(contactId);
			String firstName = null;
			if (attributes != null && !attributes.isEmpty()) {
				firstName = (String) attributes.get(ProtocolKeys.firstName);
			}
			if (firstName == null) {
				firstName = (String) ((Map) getContactsByGroup(contactId).get(0)).get(ProtocolKeys.firstName);
			}
			// An empty or missing name goes to the fallback, which returns the part before "@",
			// e.g. "ann@host" gives "ann"; a null id is returned as is.
			if (firstName == null || firstName.isEmpty()) {
				throw new Exception();
			}
			return firstName;
		} catch (final Exception e) {
			try {
				if (!contactId.contains("@")) {
					return contactId;
				}
				return contactId.substring(0, contactId.indexOf("@"));
			} catch (final Exception ignored) {
			}
			return contactId;
		}
	}

	/**
	 * Same lookup as getDisplayName but for the last name, and any failure gives "" instead of a
	 * fallback.
	 */
	private String getSubtitle(final String contactId) {
		try {
			final Map attributes = findContact(contactId);
			String lastName = null;
			if (attributes != null && !attributes.isEmpty()) {
				lastName = (String) attributes.get(ProtocolKeys.lastName);
			}
			if (lastName == null) {
				lastName = (String) ((Map) getContactsByGroup(contactId).get(0)).get(ProtocolKeys.lastName);
			}
			if (lastName == null || lastName.isEmpty()) {
				return "";
			}
			return lastName;
		} catch (final Exception e) {
			return "";
		}
	}

	/**
	 * Returns full label containing first and last name for a contact
	 * 
	 * @param contactId
	 *            Contact user id
	 * @return String
	 */
	public final String getLabel(final String contactId) {
		// The space is always added, so a contact without a last name gives e.g. "Ann ".
		try {
			return getDisplayName(contactId) + " " + getSubtitle(contactId);
		} catch (final Exception e) {
			return contactId;
		}
	}

	/**
	 * Formats the name of a contact device followed by its organization and
	 * title in parentheses.
	 * 
	 * @param contactId
	 *            Contact user id
	 * @param deviceId
	 *            Device id
	 * @return formatted String
	 */
	public final String formatEntry(final String contactId, final String deviceId) {
		// getField never returns null, so the checks only matter for empty strings. If either
		// organization or title is non-empty both are added, so organization "Sales" with no title
		// gives "Ann(Sales, )".
		final StringBuilder sb = new StringBuilder();
		try {
			String firstName = getField(contactId, deviceId, ProtocolKeys.firstName);
			if (firstName == null || firstName.length() == 0) {
				firstName = contactId;
			}
			final String organization = getField(contactId, deviceId, ProtocolKeys.organization);
			final String title = getField(contactId, deviceId, ProtocolKeys.title);
			sb.append(firstName);
			if (organization != null && organization.length() > 0 || title != null && title.length() > 0) {
				sb.append("(");
				sb.append(organization);
				sb.append(", ").append(title);
				sb.append(")");
			}
		} catch (final Exception ignored) {
		}
		return sb.toString();
	}

	/**
	 * Determines if a user is included in the contact list
	 * 
	 * @param contactName
	 * @return true if in contact list
	 */
	public final boolean isAllowed(String contactName) {

		// Always true for "Eldanex", for the own user id, and while private cloud is enabled or
		// syncing.
		if (contactName.equalsIgnoreCase("Eldanex") || contactName.equalsIgnoreCase(SessionManager.getInstance().getUserId())) {
			return true;
		}
		if (PrivateCloud.isSyncInProgress() || PrivateCloud.isEnabled()) {
			return true;
		}
		// Otherwise a user is allowed only if some stored entry, including a "default" one, has
		// that user id; a null name throws at the first comparison.
		boolean allowed = false;
		synchronized (this.contacts) {
			for (final Iterator it = this.contacts.iterator(); it.hasNext();) {
				MessageEnvelope me = (MessageEnvelope) it.next();
				Map attrs;
				try {
					attrs = me.getAttributes();
					if (((String) attrs.get(ProtocolKeys.userId)).equalsIgnoreCase(contactName)) {
						allowed = true;
						break;
					}
				} catch (final Exception ignored) {
				}
			}
		}
		return allowed;
	}

	/**
	 * Compares the stored external address with the one SessionManager holds for this session.
	 */
	private boolean isTrusted(String userId, String deviceId) {
		return this.getField(userId, deviceId, ProtocolKeys.externalIp).equalsIgnoreCase(SessionManager.getInstance().externalIp);
	}

	/**
	 * True only when the device has a local address, shares this session's external address and
	 * its stored isLan flag is "true", which updateEnabled writes.
	 */
	public final boolean isEnabledFor(final String contactId, final String deviceId) {

		boolean enabled = false;

		final String localIp = getField(contactId, deviceId, ProtocolKeys.localIp);
		if (localIp == null || localIp.isEmpty()) {
			return false;
		}
		if (isTrusted(contactId, deviceId)) {
			try {
				enabled = Boolean.parseBoolean(getField(contactId, deviceId, ProtocolKeys.isLan));
			} catch (final Exception ex) {
			}
		}
		return enabled;
	}

	/**
	 * Reads the flag from the stored entry; any value other than "true", ignoring case, gives
	 * false.
	 */
	private boolean isHidden(String contactId, String deviceId) {
		boolean hidden = false;
		try {
			hidden = Boolean.parseBoolean(getField(contactId, deviceId, ProtocolKeys.deviceHidden));
		} catch (Exception e) {
		}
		return hidden;
	}

	public final void updateEnabled(final String contactId, final String clientId) {
		// 2 = reachable on the external address, 1 = on the local address, 0 = not reachable
		int type = 0;
		try {
			boolean enabled = false;
			// The external address is tried first, then the local one, both with the stored port
			// and 5000 as the last argument. A non-numeric port throws, so isLan is left unchanged
			// and the type stays 0.
			if (enabled = SessionManager.pingLocalPort(getField(contactId, clientId, ProtocolKeys.externalIp),
					Integer.parseInt(getField(contactId, clientId, ProtocolKeys.httpPort)), 5000)) {
				type = 2;
			} else if (enabled = SessionManager.pingLocalPort(getField(contactId, clientId, ProtocolKeys.localIp),
					Integer.parseInt(getField(contactId, clientId, ProtocolKeys.httpPort)), 5000)) {
				type = 1;
			}
			// isLan becomes true only when a port answered and the external addresses match.
			if (enabled && isTrusted(contactId, clientId)) {
				setField(contactId, clientId, ProtocolKeys.isLan, Boolean.toString(true));
			} else {
				setField(contactId, clientId, ProtocolKeys.isLan, Boolean.toString(false));
			}
		} catch (Exception e) {
		} finally {
			// The connection type is written even when a step above threw.
			setField(contactId, clientId, ProtocolKeys.connectionTypeKey, Byte.toString((byte) type));
		}
	}

	/**
	 * Adds attributes for a device
	 * 
	 * @param contactId
	 *            Contact user id
	 * @param deviceId
	 *            Device id
	 * @param attrs
	 *            Map containing attributes of the device
	 */
	public final void putContact(final String contactId, final String deviceId, Map attrs) {
		// Writes the pair into the caller's map before merging, so the stored attributes always
		// carry the ids used for the lookup; a null map throws and is dropped.
		try {
			attrs.put(ProtocolKeys.userId, contactId);
			attrs.put(ProtocolKeys.deviceId, deviceId);
			final MessageEnvelope entry = getOrCreateEntry(contactId, deviceId);
			entry.addAttributes(attrs);
		} catch (Exception e) {
		}
	}

	/**
	 * Set while refreshAll runs.
	 */
	private AtomicBoolean refreshing = new AtomicBoolean(false);
	/**
	 * Used to derive the group's space id; "My Contacts" and "My Devices" skip the group-count
	 * check in ensureGroup.
	 */
	private String groupName = "My Contacts";

	/**
	 * Launches background thread to refresh contact info/status
	 * 
	 */
	public final void startRefresh() {
		// Only reads the flag; refreshAll sets it with compareAndSet, so a second call that slips
		// through returns at once.
		if (!this.refreshing.get()) {
			final Thread th = new RefreshThread(this);
			th.setPriority(Thread.MIN_PRIORITY);
			th.start();
		}
	}

	/**
	 * Sends the own status to all known contact devices
	 */
	public final void refreshAll() {
		// Works on a snapshot, so sendStatus can remove entries and make network calls without
		// holding or disturbing the live list.
		if (!this.refreshing.compareAndSet(false, true)) {
			return;
		}
		try {
			List snapshot = snapshotContacts();

			for (Iterator tt = snapshot.iterator(); tt.hasNext();) {
				MessageEnvelope me = (MessageEnvelope) tt.next();
				Map attrs = me.getAttributes();
				try {

					if (!((String) attrs.get(ProtocolKeys.deviceId)).equalsIgnoreCase("default")) {
						sendStatus((String) attrs.get(ProtocolKeys.userId), (String) attrs.get(ProtocolKeys.deviceId));
					}
				} catch (final Exception ignored) {
				}
			}

		} catch (final Throwable ignored) {
			return;
		} finally {
			// The flag is cleared and the event fired even after a failure.
			this.refreshing.set(false);
			Events.fireOrQueue(EventType.CONTACTSTATUSCHANGED, "");
		}
	}

	/**
	 * Sends a status update to a specific contact
	 * 
	 * @param to
	 *            Contact user id to notify
	 * @param clientId
	 *            Device id
	 */
	public final void sendStatus(final String to, final String clientId) {
		// Never sends to this device itself; other devices of the own user skip the hidden and
		// access checks.
		if (to.equalsIgnoreCase(SessionManager.getInstance().getUserId()) && SessionManager.getInstance().getDeviceId().equalsIgnoreCase(clientId)) {
			return;
		}

		if (!to.equalsIgnoreCase(SessionManager.getInstance().getUserId())) {
			if (this.isHidden(to, clientId)) {
				return;
			}
			if (SessionManager.isAccessEnabled()) {
				return;
			}
		}
		if (!this.isConnected(to, clientId)) {
			return;
		}

		// The payload is the own user and device ids, the optional photo and a contact element
		// holding the own entry's attributes.
		final StringBuilder xmlBuffer = new StringBuilder();
		xmlBuffer.append(SessionManager.xmlElement(ProtocolKeys.userIdElement, SessionManager.getInstance().getUserId()));

		xmlBuffer.append(SessionManager.xmlElement(ProtocolKeys.deviceIdFrom, SessionManager.getInstance().getDeviceId()));
		try {
			// The photo is read from the cache directory under the own user id; any read failure
			// leaves it out silently.
			final File pictureFile = new File(SessionManager.getCacheDirectory(),SessionManager.getInstance().getUserId() + ".jpg");
			if(pictureFile.exists())
			{
			try {
				final FileInputStream fileInputStream = new FileInputStream(pictureFile);
				try {
					xmlBuffer.append(SessionManager.xmlElement(ProtocolKeys.photoElement, new String(StreamUtils.base64Encode(StreamUtils
							.readAllBytes(fileInputStream)))));
					xmlBuffer.append(SessionManager.xmlElement(ProtocolKeys.hasPhotoElement, ProtocolKeys.trueString));
				} finally {
					fileInputStream.close();
				}
			} catch (final Exception ignored) {
			}
			}
		} catch (final Exception ignored) {
		}
		final StringBuilder sb = new StringBuilder();
		sb.append(SessionManager.openTag(ProtocolKeys.contactTag)).append(
				SessionManager.mapToXml(this.getOrCreateEntry(SessionManager.getInstance().getUserId(), SessionManager.getInstance().getDeviceId())
						.getAttributes())).append(SessionManager.closeTag(ProtocolKeys.contactTag));

		xmlBuffer.append(sb.toString());
		try {
			// Each send increments the device's ping count; the sixth send (count 6 > 5) notifies
			// the private cloud and drops the entry, yet the request below is still sent. A later
			// lookup creates a fresh entry whose empty count parses as 0.
			int count = 0;
			try {
				count = Integer.parseInt(getField(to, clientId, ProtocolKeys.pingCount));
			} catch (Throwable e) {
			}

			count++;
			setField(to, clientId, ProtocolKeys.pingCount, Integer.toString(count));
			if (count > 5) {
				PrivateCloud.notifyOffline(to, clientId);
				synchronized (this.contacts) {
					contacts.remove(new MessageEnvelope(this, to, clientId));
				}
			}
		} catch (Exception e) {
		}

		try {
			SessionManager.getInstance().sendRequest(to, clientId, "8", xmlBuffer.toString());
		} catch (final Exception ignored) {
		}
	}

	/**
	 * Purges all entries registered under the user id
	 * 
	 * @param groupId
	 *            user id
	 */
	public final void removeAll(String groupId) {
		// Collects the maps first so removeContact does not change the list being iterated.
		try {
			final List list = this.getContactsByGroup(groupId);
			for (final Iterator it = list.iterator(); it.hasNext();) {
				try {
					final Map obj = (Map) it.next();
					this.removeContact((String) obj.get(ProtocolKeys.userId), (String) obj.get(ProtocolKeys.deviceId));
				} catch (final Exception ignored) {
				}
			}
		} catch (final Exception ignored) {
		}
	}

	/**
	 * Removes a contact device from the local list and from the stored group
	 * records.
	 * 
	 * @param contactId
	 *            Contact user id
	 * @param clientId
	 *            Device id
	 */
	public final void removeContact(final String contactId, final String clientId) {
		// Removes the entry from memory, then updates the stored records for the pair and the
		// group; the DeliveryThread starts even if those steps threw.
		try {
			synchronized (this.contacts) {
				MessageEnvelope entry = new MessageEnvelope(this, contactId, clientId);
				contacts.remove(entry);
			}

			SessionManager.getInstance().setRecordValue(contactId, clientId);
			SessionManager.getInstance().replaceRecord(generateUuid(this.groupName), contactId, clientId);
		} catch (final Exception ignored) {
		}
		new DeliveryThread(this, contactId, clientId).start();

	}

	/**
	 * Concatenates one contact element per stored device of the user; gives "" when none match.
	 */
	public final String buildSummary(final String contactId) {
		final StringBuilder sb = new StringBuilder();
		try {
			synchronized (this.contacts) {
				for (final Iterator it = this.contacts.iterator(); it.hasNext();) {
					try {
						MessageEnvelope em = (MessageEnvelope) it.next();
						if (em.sender.equalsIgnoreCase(contactId)) {
							sb.append(SessionManager.openTag(ProtocolKeys.contactTag)).append(SessionManager.mapToXml(em.getAttributes())).append(
									SessionManager.closeTag(ProtocolKeys.contactTag));
						}
					} catch (final Exception ignored) {
					}
				}
			}
		} catch (final Exception ignored) {
		}

		return sb.toString();
	}

	/**
	 * Joins organization, title and formatted size with ", ", then the first 8 characters of the
	 * device id. The separator before the device id is added whenever text precedes it, so a
	 * missing device id leaves a trailing ", ". An unparsable size is appended as stored.
	 */
	public static StringBuilder describe(Map attributes) {
		final StringBuilder ret = new StringBuilder();
		if (attributes.get(ProtocolKeys.organization) != null) {
			ret.append(((String) attributes.get(ProtocolKeys.organization)));
		}
		if (attributes.get(ProtocolKeys.title) != null) {
			if (ret.length() > 0) {
				ret.append(", ");
			}
			ret.append(((String) attributes.get(ProtocolKeys.title)));
		}
		if (attributes.get(ProtocolKeys.sizeBytes) != null) {
			if (ret.length() > 0) {
				ret.append(", ");
			}
			try {
				ret.append(StreamUtils.formatSize(Long.parseLong((String) attributes.get(ProtocolKeys.sizeBytes))));
			} catch (Exception e) {
				ret.append(((String) attributes.get(ProtocolKeys.sizeBytes)));
			}
		}

		if (ret.length() > 0) {
			ret.append(", ");
		}
		try {
			if (attributes.get(ProtocolKeys.deviceId) != null) {
				if (((String) attributes.get(ProtocolKeys.deviceId)).length() >= 8) {
					ret.append(((String) attributes.get(ProtocolKeys.deviceId)).substring(0, 8));
				} else {
					ret.append(((String) attributes.get(ProtocolKeys.deviceId)));
				}
			}
		} catch (final Exception ignored) {
		}

		return ret;
	}

	/**
	 * Builds e.g. "Ann-Sales-1234abcd": display name, "-" and organization if set, then "-" and up
	 * to 8 characters of the device id; a null device id leaves a trailing "-".
	 */
	public final StringBuilder buildIdentifier(String contactId, String deviceId) {
		final StringBuilder ret = new StringBuilder();
		ret.append(this.getDisplayName(contactId));
		final String organization = getField(contactId, deviceId, ProtocolKeys.organization);
		if (organization != null && !organization.isEmpty()) {
			ret.append("-").append(organization);
		}
		try {
			ret.append("-");
			if (deviceId.length() >= 8) {
				ret.append(deviceId.substring(0, 8));
			} else {
				ret.append(deviceId);
			}
		} catch (final Exception ignored) {
		}
		return ret;
	}

	/**
	 * An empty device id is stored as "default". ensureGroup can throw here on the group limit.
	 * For a user with no stored entry, the server is asked to enable the contact and its reply
	 * reloads the list.
	 */
	public final void addContact(String contactId, String clientId) {
		if (contactId == null || contactId.isEmpty() || clientId == null) {
			return;
		}
		if (clientId.isEmpty()) {
			clientId = "default";
		}
		ensureGroup(contactId, clientId);
		if (!hasContact(contactId)) {
			final boolean enabled = true;
			updatePending(contactId, enabled);
			Events.fireOrQueue(EventType.CONTACTSTATUSCHANGED, "");
		}

	}

	/**
	 * Custom group names are refused once the number of type-2 spaces reaches the licensed count;
	 * two events are fired before the exception. The group space is created on first use, then a
	 * record for the pair is added if missing.
	 */
	private void ensureGroup(final String contactId, final String clientId) {
		final String groupName = this.groupName;
		if (!groupName.equalsIgnoreCase("My Contacts") && !groupName.equalsIgnoreCase("My Devices")) {
			if (SessionManager.getInstance().listSpacesByType((byte) 2).size() >= AccountManager
					.getFeatureIntNow(FileSharingFeature.FileSharing_Groups_Count.name())) {
				final String errmsg = "License allows " + AccountManager.getFeatureIntNow(FileSharingFeature.FileSharing_Groups_Count.name())
						+ " groups.";
				Events.fireOrQueue(EventType.PROBLEM, errmsg);
				Events.fireOrQueue(EventType.FILESENT, errmsg);
				throw new RuntimeException(errmsg);
			}
		}
		final String spaceId = generateUuid(this.groupName);
		if (SessionManager.getInstance().getSummary(spaceId).isEmpty()) {
			SessionManager.getInstance().insertMessage(null, spaceId, SessionManager.getInstance().getDeviceId(), groupName, groupName + " group.",
					(byte) 2, new Date().getTime());
			Events.fireOrQueue(EventType.SPACECHANGED, (byte) 2);
		}
		final String groupSpaceId = spaceId;
		if (!SessionManager.getInstance().hasRecord(groupSpaceId, contactId, clientId)) {
			SessionManager.getInstance().putRecord(groupSpaceId, contactId, clientId);

		}
	}

	/**
	 * Matches any stored device of the user, "default" included.
	 */
	public final boolean hasContact(final String to) {
		synchronized (this.contacts) {
			boolean hasIt = false;
			for (final Iterator it = this.contacts.iterator(); it.hasNext();) {
				Map attrs;
				MessageEnvelope me = (MessageEnvelope) it.next();
				try {
					attrs = me.getAttributes();
					if (((String) attrs.get(ProtocolKeys.userId)).equalsIgnoreCase(to)) {
						hasIt = true;
						break;
					}
				} catch (final Exception ignored) {
				}
			}
			return hasIt;
		}
	}

	/**
	 * While a private cloud sync runs, nothing is sent; the pending entry is removed in every
	 * case.
	 */
	public final void updatePending(String to, boolean enabled) {
		if (!PrivateCloud.isSyncInProgress()) {
			try {

				if (!to.equalsIgnoreCase(SessionManager.getInstance().getUserId()) && to != null && !to.isEmpty()) {
					final StringBuilder xmlBuffer = new StringBuilder();
					xmlBuffer.append(SessionManager.xmlElement(ProtocolKeys.userId, SessionManager.getInstance().getUserId()));

					xmlBuffer.append(SessionManager.xmlElement(ProtocolKeys.to, to));
					xmlBuffer.append(SessionManager.xmlElement(ProtocolKeys.enabledElement, Boolean.toString(enabled)));

					final String data = SessionManager.getInstance().postRequest("ct", xmlBuffer.toString());
					if (!PrivateCloud.isSyncInProgress()) {
						// The local named contacts is the parsed reply, not the field; it is
						// loaded only if no sync started while the request was in flight.
						final XmlDocument contacts = SessionManager.getInstance().parseResponse(data);
						loadContacts(contacts);
					}
				}
			} catch (final Exception ignored) {
			}
		}
		synchronized (this.pending) {
			this.pending.remove(to);
		}
	}

	/**
	 * For each user that has a "default" entry in the full list, every non-default device of that
	 * user is passed to moveRecord; a user with "default" and d1 moves d1. A missing device id
	 * throws out of the first loops.
	 */
	private void cleanupDuplicates() {
		final List list = buildContactList(true);
		final List duplicates = new LinkedList();

		final Set guid = new HashSet();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Map attrs = (Map) it.next();
			if (((String) attrs.get(ProtocolKeys.deviceId)).equalsIgnoreCase("default")) {
				guid.add(attrs.get(ProtocolKeys.userId));
			}
		}
		for (Iterator it = list.iterator(); it.hasNext();) {
			Map attrs = (Map) it.next();
			if (!((String) attrs.get(ProtocolKeys.deviceId)).equalsIgnoreCase("default")) {
				if (guid.contains(attrs.get(ProtocolKeys.userId))) {
					duplicates.add(attrs);
				}
			}
		}

		for (Iterator it = duplicates.iterator(); it.hasNext();) {
			try {
				Map attrs = (Map) it.next();
				SessionManager.getInstance().moveRecord((String) attrs.get(ProtocolKeys.userId), (String) attrs.get(ProtocolKeys.deviceId));

			} catch (final Exception ignored) {
			}
		}
	}

	/**
	 * A name-based UUID from device id, space name and "2" gives the same id for the same device
	 * and name on each run; getBytes uses the platform default charset.
	 */
	private static String generateUuid(String spaceName) {
		StringBuilder keyBuffer = new StringBuilder();

		keyBuffer.append(SessionManager.getInstance().getDeviceId());

		keyBuffer.append(spaceName);
		keyBuffer.append(Byte.toString((byte) 2));
		UUID uuid = UUID.nameUUIDFromBytes(keyBuffer.toString().getBytes());
		return uuid.toString();
	}

	/**
	 * True only when the stored isOnline field equals the protocol's true string, ignoring case;
	 * an unknown pair gets an empty entry.
	 */
	public final boolean isConnected(String contactId, String deviceId) {
		boolean online = false;
		try {
			online = getField(contactId, deviceId, ProtocolKeys.isOnline).equalsIgnoreCase(ProtocolKeys.trueString);
		} catch (Exception e) {
		}
		return online;
	}

	/**
	 * Reads the flag from the passed map, unlike isHidden, which reads the stored entry.
	 */
	private static boolean isMarkedHidden(Map attrs) {
		boolean hidden = false;
		try {
			hidden = Boolean.parseBoolean((String) attrs.get(ProtocolKeys.deviceHidden));
		} catch (Exception e) {
		}
		return hidden;
	}

	/**
	 * Writes false and fires an event only when the device was online, so repeated calls fire at
	 * most once.
	 */
	public final void clearEnabled(String userId, String deviceId, boolean initial) {
		boolean online = false;
		try {
			online = Boolean.parseBoolean(getField(userId, deviceId, ProtocolKeys.isOnline));
		} catch (Exception e) {
		}
		if (online) {
			setField(userId, deviceId, ProtocolKeys.isOnline, Boolean.toString(false));
			Events.fireOrQueue(EventType.CONTACTSTATUSCHANGED, "");
		}
	}

	/**
	 * Uses the relay address stored on the own entry, falling back to the saved preference or its
	 * built-in default when empty.
	 */
	public final String getServerHost() {
		String ret = getHost(SessionManager.getInstance().getUserId(), SessionManager.getInstance().getDeviceId());
		if (ret == null || ret.isEmpty()) {
			ret = Preferences.get(ProtocolKeys.relayIp, "www.relayhost.example");
		}
		return ret;
	}

	/**
	 * Same fallback as getServerHost, with "80" as the last default.
	 */
	public final String getServerPort() {
		String ret = getPort(SessionManager.getInstance().getUserId(), SessionManager.getInstance().getDeviceId());
		if (ret == null || ret.isEmpty()) {
			ret = Preferences.get(ProtocolKeys.relayPort, "80");
		}
		return ret;
	}

	/**
	 * Returns "" when unset, which triggers the fallbacks above.
	 */
	public final String getHost(String userId, String deviceId) {
		return getField(userId, deviceId, ProtocolKeys.relayIp);
	}

	public final String getPort(String userId, String deviceId) {
		return getField(userId, deviceId, ProtocolKeys.relayPort);
	}
}
