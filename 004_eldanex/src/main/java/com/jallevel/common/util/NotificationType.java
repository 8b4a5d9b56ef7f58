package com.jallevel.common.util;

/**
 * Kind of a notification shown to the user; it picks the tray icon.
 */
public enum NotificationType {
    ERROR, WARNING, INFO
}
