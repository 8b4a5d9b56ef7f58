/*
 * Severity levels for the service's log calls, declared from FINE to SEVERE.
 */
package com.torlevel.eldanex.transfer;

public enum LogLevel {
    FINE, INFO, WARN, SEVERE;
}
