package com.calvizo.launcher.ui.screenlock.controller;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the device has a camera for the lock screen's camera shortcut.
 */
public class CameraSupport {

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
