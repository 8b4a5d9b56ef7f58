package com.torlevel.eldanex.core;

/**
 * Element and header names of the transfer log, the push poll and the transfer notices, under the
 * names those classes use; each is the ProtocolKeys key of the same meaning.
 */
public interface Tags {
	public static final String ACTION = ProtocolKeys.ACTION;
	public static final String BANDWIDTH = ProtocolKeys.BANDWIDTH;
	public static final String CLIENT_ID = ProtocolKeys.CLIENT_ID;
	public static final String DISCARDED = ProtocolKeys.DISCARDED;
	public static final String ELAPSED = ProtocolKeys.ELAPSED;
	public static final String ENCODED_SUBJECT = ProtocolKeys.ENCODED_SUBJECT;
	public static final String ENCRYPTED = ProtocolKeys.ENCRYPTED;
	public static final String ENCRYPTION_DEFAULT = ProtocolKeys.ENCRYPTION_DEFAULT;
	public static final String FILE_ID = ProtocolKeys.FILE_ID;
	public static final String FILE_NAME = ProtocolKeys.FILE_NAME;
	public static final String FROM_CLIENT = ProtocolKeys.FROM_CLIENT;
	public static final String FROM_IP = ProtocolKeys.FROM_IP;
	public static final String FROM_USER = ProtocolKeys.FROM_USER;
	public static final String HOST = ProtocolKeys.HOST;
	public static final String LAN = ProtocolKeys.LAN;
	public static final String LONG_POLL = ProtocolKeys.LONG_POLL;
	public static final String MODE = ProtocolKeys.MODE;
	public static final String OFFSET = ProtocolKeys.OFFSET;
	public static final String OS = ProtocolKeys.OS;
	public static final String OS_NAME = ProtocolKeys.OS_NAME;
	public static final String PARKED = ProtocolKeys.PARKED;
	public static final String POLL_TIMEOUT = ProtocolKeys.POLL_TIMEOUT;
	public static final String PUSH_CLIENT_ID = ProtocolKeys.PUSH_CLIENT_ID;
	public static final String ROUTE = ProtocolKeys.ROUTE;
	public static final String SIZE = ProtocolKeys.SIZE;
	public static final String SOURCE_REF = ProtocolKeys.SOURCE_REF;
	public static final String SPACE_ID = ProtocolKeys.SPACE_ID;
	/**
	 * The push poll's idle answer carries its type in the message type element.
	 */
	public static final String STATUS = ProtocolKeys.MESSAGE_TYPE;
	public static final String SUBJECT = ProtocolKeys.SUBJECT;
	public static final String TO_CLIENT = ProtocolKeys.TO_CLIENT;
	public static final String TO_IP = ProtocolKeys.TO_IP;
	public static final String TO_USER = ProtocolKeys.TO_USER;
	public static final String TRANSFER = ProtocolKeys.TRANSFER;
	public static final String USER_ID = ProtocolKeys.USER_ID;
}
