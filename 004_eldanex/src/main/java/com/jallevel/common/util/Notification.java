package com.jallevel.common.util;

/**
 * A notification for the tray: title, text and kind.
 */
public final class Notification {

    public final String title;

    public final String message;

    public final NotificationType type;

    public Notification(String title, String message, NotificationType type) {
        this.title = title;
        this.message = message;
        this.type = type;
    }
}
