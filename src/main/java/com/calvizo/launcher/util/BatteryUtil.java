/*
 * Reads the battery state from the sticky ACTION_BATTERY_CHANGED intent, fetched again on each
 * call through getBatteryStatus. When the intent or its extras are missing, it returns -1 or
 * false.
 */
package com.calvizo.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery state from the sticky battery broadcast.
 */
public final class BatteryUtil {

    private BatteryUtil() {
    }

    private static Intent getBatteryStatus(Context context) {
        // A null receiver registers nothing; the call just returns the last sticky battery intent,
        // or null if there is none.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * The charge in percent, or -1 when unknown.
     */
    public static float getBatteryLevel(Context context) {
        Intent status = getBatteryStatus(context);
        if (status == null) {
            return -1;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        // Scales the raw level to percent: level 50 on scale 200 gives 25.0.
        return level * 100f / scale;
    }

    public static boolean isCharging(Context context) {
        Intent status = getBatteryStatus(context);
        if (status == null) {
            return false;
        }
        int state = status.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return state == BatteryManager.BATTERY_STATUS_CHARGING
                || state == BatteryManager.BATTERY_STATUS_FULL;
    }
}
