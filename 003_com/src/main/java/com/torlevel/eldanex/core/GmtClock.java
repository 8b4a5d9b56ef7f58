package com.torlevel.eldanex.core;

import java.util.Calendar;
import java.util.TimeZone;

final class GmtClock {
    /**
     * The calendar's time zone does not change epoch milliseconds, so this equals
     * System.currentTimeMillis().
     */
    public static long currentGmtMillis() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        return calendar.getTime().getTime();
    }
}
