/*
 * Stand-in for Crashlytics (not served by any registry): the kit that LauncherApp hands to Fabric.
 * It sends no crash reports.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    /**
     * Adds a line to the crash log; here it goes to the device log only.
     */
    public static void log(String msg) {
        android.util.Log.d("Crashlytics", msg);
    }

    /**
     * Records a non-fatal exception; here it goes to the device log only.
     */
    public static void logException(Throwable throwable) {
        android.util.Log.w("Crashlytics", "non-fatal exception", throwable);
    }
}
