package com.torlevel.eldanex.core;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The application log: entries at or above LogLevel.level go to the "eldanex" logger.
 */
public final class Log {

	private static final Logger logger = Logger.getLogger("eldanex");

	public static void log(String message, LogLevel level) {
		if (level.ordinal() < LogLevel.level) {
			return;
		}
		logger.log(level.ordinal() >= LogLevel.ERROR.ordinal() ? Level.SEVERE
				: level.ordinal() >= LogLevel.WARNING.ordinal() ? Level.WARNING : Level.INFO, message);
	}

	public static void write(String message, LogLevel level) {
		log(message, level);
	}
}
