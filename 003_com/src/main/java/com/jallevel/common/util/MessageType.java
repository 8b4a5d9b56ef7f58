package com.jallevel.common.util;

/**
 * Same tray notification types as NotificationLevel.
 */
public class MessageType extends NotificationLevel {
}
