/*
 * Joins any number of values into one debug log line. printObjects logs them under the caller's
 * tag, separated by spaces; printBox logs them under a fixed tag, framed by separator lines. The
 * two null and empty checks stand apart from the logging.
 */
package com.calvizo.launcher.util;

import android.util.Log;

/**
 * Prints values to the console log.
 */
public final class ConsolePrinter {

    private static final String TAG = "ConsolePrinter";

    private ConsolePrinter() {
    }

    public static void printObjects(String tag, Object... objects) {
        StringBuilder builder = new StringBuilder();
        for (Object object : objects) {
            // A space is added only once the text is non-empty, so ("a", null) logs "a null",
            // while a leading "" adds no space.
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(object);
        }
        Log.d(tag, builder.toString());
    }

    /**
     * Prints the values framed by a line above and below, so they stand out in the log.
     */
    public static void printBox(Object... objects) {
        StringBuilder builder = new StringBuilder();
        for (Object object : objects) {
            if (builder.length() > 0) {
                builder.append(" | ");
            }
            builder.append(object);
        }
        // Each of the three lines is its own Log.d call, so other log output may fall between
        // them.
        String line = "----------------------------------------";
        Log.d(TAG, line);
        Log.d(TAG, "| " + builder);
        Log.d(TAG, line);
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
