/*
 * Four severity levels for log messages, in ordinal order FINE to SEVERE.
 */
package com.torlevel.eldanex.transfer;

/**
 * Log levels
 */
public enum LogLevel {
	FINE, INFO, WARN, SEVERE;
}
