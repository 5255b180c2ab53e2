package com.calvizo.framework.privacy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records which risks have been protected, as bits of one mask (1 apps, 16 and 32 pictures and
 * videos, 64 notifications ...; 127 is all of them), with the time of the last protection.
 */
public class PrivacyConfigStore {

    private static final String PREFS_NAME = "privacy_protection";
    private static final String KEY_MASK = "protect_mask";
    private static final String KEY_TIME = "protect_time";

    private static final int ALL = 127;
    private static final int APPS = 1;
    private static final int MEDIA = 48;

    private final SharedPreferences prefs;

    public PrivacyConfigStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private int getMask() {
        return prefs.getInt(KEY_MASK, 0);
    }

    public synchronized void recordProtection(int id, long time) {
        prefs.edit().putInt(KEY_MASK, getMask() | id).putLong(KEY_TIME, time).apply();
    }

    /**
     * The protection no longer holds (for example the apps changed).
     */
    synchronized void clearProtection(int id) {
        prefs.edit().putInt(KEY_MASK, getMask() & ~id).apply();
    }

    public boolean hasAllProtect() {
        return (getMask() & ALL) == ALL;
    }

    public boolean hasAppProtect() {
        return (getMask() & APPS) == APPS;
    }

    public boolean hasMediaProtect() {
        return (getMask() & MEDIA) == MEDIA;
    }
}
