package com.torlevel.eldanex.core;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Conversations (spaces of type 8) and their comments (type 6), stored and sent through the
 * SessionManager, which enrolls the members and pushes the records to them.
 */
public final class ConversationManager {
	private static ConversationManager instance;

	private ConversationManager() {
	}

	public static synchronized ConversationManager getInstance() {
		if (instance == null) {
			instance = new ConversationManager();
		}
		return instance;
	}

	/**
	 * Key of the one-to-one conversation with a contact, the same on every call.
	 */
	public static String conversationKey(String contactKey) {
		return UUID.nameUUIDFromBytes(("conversation-" + contactKey).getBytes()).toString();
	}

	/**
	 * Id of a new comment in a thread.
	 */
	public static String createTag(String threadId) {
		return UUID.randomUUID().toString();
	}

	/**
	 * Creates the conversation with its members and first files, and sends it to the members.
	 * Returns its id.
	 */
	public static String createConversation(String id, String name, String text, Collection members, List files, Map options) {
		return SessionManager.getInstance().createMessage(null, id, SessionManager.getInstance().getUserId(), name, text, members, files, options,
				(byte) 8, new Date().getTime(), true, true);
	}

	/**
	 * Adds a comment with its files to a thread and sends it to the thread's members.
	 */
	public final String syncConversation(String threadId, String tag, String subject, String text, List members, List files) {
		return SessionManager.getInstance().createMessage(threadId, tag, SessionManager.getInstance().getUserId(), subject, text, members, files,
				new HashMap(), (byte) 6, new Date().getTime(), true, false);
	}

	/**
	 * Deletes a conversation or one of its comments, and refreshes the thread it belonged to.
	 */
	public static void deleteItem(String parentId, String id, boolean notify) {
		SessionManager.getInstance().deleteMessageSpace(id);
		if (parentId != null && !parentId.isEmpty()) {
			SessionManager.getInstance().refreshSpace(parentId);
		}
	}

	/**
	 * After a member change, asks the remaining members of the group for their state, so pending
	 * items are delivered again.
	 */
	public static void deliverPending(String groupId, String userId, String deviceId) {
		SessionManager.getInstance().refreshSpace(groupId);
	}

	/**
	 * Refreshes every conversation.
	 */
	public final void runSync() {
		List spaces = SessionManager.getInstance().listSpacesByType((byte) 8);
		for (Iterator it = spaces.iterator(); it.hasNext();) {
			processRecord((Map) it.next(), true);
		}
	}

	/**
	 * Refreshes one conversation from its members.
	 */
	public final void processRecord(Map summary, boolean everything) {
		try {
			SessionManager.getInstance().refreshSpace((String) summary.get(ProtocolKeys.spaceId));
		} catch (Exception e) {
		}
	}

	/**
	 * Sends dropped files straight to a connected contact's device as a new message.
	 */
	public final void sendFiles(String userId, String deviceId, List data) {
		List files = new LinkedList();
		for (Object o : data) {
			File file = (File) o;
			Map entry = new HashMap();
			entry.put(ProtocolKeys.fileName, file.getName());
			entry.put(ProtocolKeys.filePath, file.getAbsolutePath());
			entry.put(ProtocolKeys.fileSize, Long.toString(file.length()));
			entry.put(ProtocolKeys.FILE_MODIFIED, Long.toString(file.lastModified()));
			entry.put(ProtocolKeys.fileId, UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString());
			entry.put(ProtocolKeys.FILE_OWNER, SessionManager.getInstance().getUserId());
			files.add(entry);
		}
		Map recipient = new HashMap();
		recipient.put(ProtocolKeys.USER_ID, userId);
		recipient.put(ProtocolKeys.DEVICE_ID, deviceId);
		List recipients = new LinkedList();
		recipients.add(recipient);
		SessionManager.getInstance().createMessage(null, UUID.randomUUID().toString(), SessionManager.getInstance().getUserId(), "Files", "", recipients,
				files, new HashMap(), (byte) 1, new Date().getTime(), true, false);
	}
}
