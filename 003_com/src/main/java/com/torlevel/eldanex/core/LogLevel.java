package com.torlevel.eldanex.core;

/**
 * Levels of Log, lowest first.
 */
public enum LogLevel {
	d, DEBUG, INFO, WARNING, ERROR;

	/**
	 * Ordinal of the lowest level that Log writes.
	 */
	public static int level = INFO.ordinal();
}
