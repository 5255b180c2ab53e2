package com.calvizo.launcher.util;

import android.util.Log;

/**
 * Prints values to the console log.
 */
public final class ConsolePrinter {

    private ConsolePrinter() {
    }

    public static void printObjects(String tag, Object... objects) {
        StringBuilder builder = new StringBuilder();
        for (Object object : objects) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(object);
        }
        Log.d(tag, builder.toString());
    }
}
