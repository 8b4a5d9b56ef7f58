package com.torlevel.eldanex.core;

/**
 * Date styles of SessionManager.formatDateStyle, 1-based.
 */
interface TimeFormat {
	int SHORT = 1;
	int DETAILED = 2;
	int DAY = 3;
}
