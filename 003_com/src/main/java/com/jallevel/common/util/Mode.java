package com.jallevel.common.util;

/**
 * How ImageResizer scales: FIRST through getScaledInstance, SECOND by halving in steps, THIRD
 * bicubic through a transform.
 */
public enum Mode {
	FIRST, SECOND, THIRD;

	/**
	 * The mode the thumbnail code asks for: the bicubic one, which keeps the aspect ratio.
	 */
	public static final Mode AUTOMATIC = THIRD;
}
