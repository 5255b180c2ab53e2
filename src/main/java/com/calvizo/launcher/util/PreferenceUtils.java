package com.calvizo.launcher.util;

import android.content.Context;

/**
 * Preference reads and writes under the names the settings screens use. They go to the same
 * "global_prefs" file as GlobalPrefs, which the widget, the weather screen and the lock screen
 * read (the °C/°F choice, the lock-screen notification flags).
 */
public class PreferenceUtils {

    public static Object get(Context context, String key, Object defValue) {
        return GlobalPrefs.getGlobalPref(context, key, defValue);
    }

    public static void put(Context context, String key, Object value) {
        GlobalPrefs.putGlobalPref(context, key, value);
    }
}
