package com.torlevel.eldanex.core;

/**
 * Maps a TimeFormat style (index style - 1) to its case in formatDateStyle: 0 short, 1 with
 * seconds, 2 day only.
 */
final class TimeFormatSwitch {
	static final int[] CASES = { 0, 1, 2 };
}
