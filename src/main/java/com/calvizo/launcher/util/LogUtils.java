package com.calvizo.launcher.util;

import android.util.Log;

/**
 * Log helpers.
 */
public final class LogUtils {

    private static final String TAG = "Launcher";

    private LogUtils() {
    }

    public static void debugWithTag(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void errorWithTag(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
