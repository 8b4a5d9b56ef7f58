package com.jallevel.common.net;

/**
 * Connection states reported with CONNECTIONSTATUSCHANGED, as their names (the client also sends
 * "ONLINE", "SUPER" and "BASIC" as plain text).
 */
public enum ConnectionStatus {
    OFFLINE
}
