package com.calvizo.launcher.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats lengths of time.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Formats a duration in seconds with a time pattern such as "HH:mm:ss" (read in UTC, so
     * 3725 s gives 01:02:05).
     */
    public static String formatDuration(String pattern, long seconds) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000L));
    }
}
