/*
 * Exposes each MessageField constant's name as a string, so PENDING_SEND holds "PENDING_SEND";
 * renaming an enum constant changes the string. MESSAGE, TYPE and STATUS also exist in Keys, so a
 * class implementing both must qualify them.
 */
package com.torlevel.eldanex.contacts;

public interface Keys2 {	
	public static final String PENDING_SEND = MessageField.PENDING_SEND.name();
	public static final String SENT = MessageField.SENT.name();
	public static final String OUT = MessageField.OUT.name();
	public static final String IN = MessageField.IN.name();
	public static final String MESSAGE = MessageField.MESSAGE.name();
	public static final String DATE = MessageField.DATE.name();
	public static final String INDEX = MessageField.INDEX.name();
	public static final String READ = MessageField.READ.name();
	public static final String TYPE = MessageField.TYPE.name();
	public static final String STATUS = MessageField.STATUS.name();
	/**
	 * Enum name() never returns null, so ready is true once Keys2 initializes.
	 */
	public static final boolean ready = MessageField.COUNT.name() != null;
}
