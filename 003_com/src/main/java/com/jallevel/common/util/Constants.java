package com.jallevel.common.util;

/**
 * Notification types: the default one and the alternative (warning) one.
 */
public class Constants {
	public static final int DEFAULT_TYPE = NotificationLevel.INFO;
	public static final int ALT_TYPE = NotificationLevel.WARNING;
}
