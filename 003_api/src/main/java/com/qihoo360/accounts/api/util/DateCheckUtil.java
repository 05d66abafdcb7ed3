package com.qihoo360.accounts.api.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Checks that the phone's clock is sane before a request: a clock left at its reset value (1970,
 * 1980 ...) lies before the start of the server certificate, so the secure connection would fail.
 * Only that lower bound is checked; it is no expiry date, any later date passes.
 */
public class DateCheckUtil {

    /** 2012-01-01 00:00 UTC: a clock before this date has been reset, not set. */
    private static final long EARLIEST_SANE_TIME;

    static {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() drops the time of day that getInstance sets, so the bound is exactly midnight.
        c.clear();
        c.set(2012, Calendar.JANUARY, 1);
        EARLIEST_SANE_TIME = c.getTimeInMillis();
    }

    public static boolean isInCertifacateValidTime() {
        // Both sides are UTC milliseconds, so the phone's time zone does not matter; the exact
        // bound passes.
        return System.currentTimeMillis() >= EARLIEST_SANE_TIME;
    }
}
