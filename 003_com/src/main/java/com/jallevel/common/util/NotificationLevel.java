package com.jallevel.common.util;

/**
 * Type of a tray notification.
 */
public class NotificationLevel {
	public static final int INFO = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;
}
