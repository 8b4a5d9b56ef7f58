/*
 * Turns MessageField constants into strings through name(), then gives the same strings second
 * names used by the chat store, such as record, index and timestamp. The second-name fields copy
 * fields declared earlier, so they rely on the textual order in which interface fields initialize.
 */
package com.torlevel.eldanex.core;

public interface MessageFieldNames {
	public static final String pendingSendName = MessageField.PENDING_SEND.name();
	public static final String sentName = MessageField.SENT.name();
	public static final String outName = MessageField.OUT.name();
	public static final String messageName = initMessageName();
	public static final String dateName = MessageField.DATE.name();
	public static final String readName = MessageField.READ.name();
	public static final String typeName = MessageField.TYPE.name();
	public static final String statusName = MessageField.STATUS.name();
	public static final String hasFilesName = initHasFilesName();
	public static final String flowName = MessageField.FLOW.name();
	public static final String mesgIdName = MessageField.MESGID.name();
	public static final String descriptionName = MessageField.DESCRIPTION.name();
	/**
	 * The names the chat store uses for the same fields.
	 */
	public static final String record = messageName;
	/**
	 * Like record above, index and the lines after it copy fields declared higher up; referring by
	 * simple name to one declared lower down would be an illegal forward reference and would not
	 * compile.
	 */
	public static final String index = mesgIdName;
	public static final String cdata = descriptionName;
	public static final String timestamp = dateName;
	public static final String direction = flowName;
	public static final String hasFile = hasFilesName;
	public static final String status = statusName;
	public static final String statusInitial = pendingSendName;
	public static final String statusAcknowledged = sentName;
	public static final String readFlag = readName;
	public static final String box = typeName;
	public static final String outbox = outName;

	/**
	 * Calls name() on IN before returning the MESSAGE name, which messageName and through it
	 * record receive.
	 */
	static String initMessageName() {
		MessageField.IN.name();
		return MessageField.MESSAGE.name();
	}

	/**
	 * Calls name() on COUNT, then returns the HASFILES name that hasFilesName and through it
	 * hasFile receive.
	 */
	static String initHasFilesName() {
		MessageField.COUNT.name();
		return MessageField.HASFILES.name();
	}
}
