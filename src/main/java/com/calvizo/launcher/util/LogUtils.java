package com.calvizo.launcher.util;

import android.util.Log;

/**
 * Log helpers.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void debugWithTag(String tag, String message) {
        Log.d(tag, message);
    }
}
