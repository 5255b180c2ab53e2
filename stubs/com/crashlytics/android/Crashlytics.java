/*
 * Stand-in for Crashlytics (not served by any registry): the kit that LauncherApp hands to Fabric.
 * It sends no crash reports.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
