package com.calvizo.launcher.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Provides helper methods to format dates.
 * 
 */
public class DateFormats {

	/**
	 * Formats the current time with the given pattern.
	 */
	public static String formatNow(String pattern) {
		Date now = new Date(System.currentTimeMillis());
		// A new formatter each call means no formatter state is shared between threads.
		return new SimpleDateFormat(pattern, Locale.SIMPLIFIED_CHINESE).format(now);

	}
	public static  String formatTime(long timeStamp, String pattern) {
		// Uses the default locale, unlike formatNow.
		return new SimpleDateFormat(pattern).format(new Date(timeStamp));

	}
}
