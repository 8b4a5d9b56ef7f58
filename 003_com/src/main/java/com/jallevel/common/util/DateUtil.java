/*
 * Formats dates through shared SimpleDateFormat instances. Each method locks its formatter while
 * formatting, since one SimpleDateFormat must not be used by two threads at once.
 */
package com.jallevel.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
	private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
			"dd MMM yy, h:mm a");
	private static final SimpleDateFormat TIMESTAMP_FORMAT;
	private static final SimpleDateFormat SHORT_DATE_FORMAT;

	static {
		new SimpleDateFormat("ddMMMyy");
		TIMESTAMP_FORMAT = new SimpleDateFormat("ddhhmmss");
		new SimpleDateFormat("dd MMM");
		new SimpleDateFormat("h:mma");
		SHORT_DATE_FORMAT = new SimpleDateFormat("dd MMM yy");
		new SimpleDateFormat("yyyymmddhhmmss");
		new SimpleDateFormat("yyyyMMdd'T'HHmm00z");
	}

    public static String formatDate(Date date) {
        synchronized (DATE_TIME_FORMAT) {
            return DATE_TIME_FORMAT.format(date);
        }
    }
    
    /**
     * Uses only the day, 12-hour hour, minute and second, so 14:05:09 on day 3 gives "03020509",
     * and calls in the same second return equal strings.
     */
    public static String formatNow() {
        synchronized (TIMESTAMP_FORMAT) {
            return TIMESTAMP_FORMAT.format(new Date());
        }
    }
    
    public static String formatShortDate(Date date) {
        synchronized (SHORT_DATE_FORMAT) {
            return SHORT_DATE_FORMAT.format(date);
        }
    }
}
