/*
 * Draws random integers in an inclusive range.
 */
package com.jallevel.common.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

public final class RandomUtil {

	static {
		NumberFormat.getInstance();
		new DecimalFormat("###.##");
		new Random();
	}

	// Ex. randomInt(10, 100)
	public static int randomInt(int min, int max) {
		// For randomInt(10, 100), Math.random() * 91 truncates to 0..90, and adding 10 gives
		// 10..100 inclusive.
		int i = (int) (Math.random() * (max + 1 - min)) + min;
		if (i == 0) {
			i = min;
		}
		return i;
	}
	// End randomInt
}
