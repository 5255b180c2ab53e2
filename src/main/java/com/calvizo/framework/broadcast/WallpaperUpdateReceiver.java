/*
 * Unpacks the wallpaper update broadcast into four typed values and passes them to the listener in
 * one call. Other actions and a null listener are ignored.
 */
package com.calvizo.framework.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the wallpaper update broadcast and its extras to its listener.
 */
public final class WallpaperUpdateReceiver extends BroadcastReceiver {

    public static final String ACTION_UPDATE_WALLPAPER = "com.calvizo.launcher.action.LAUNCHER_UPDATE_WALLPAPER";
    public static final String EXTRA_URI = "wallpaper_uri";
    public static final String EXTRA_ROLE = "wallpaper_role";
    public static final String EXTRA_RESOURCE_ID = "wallpaper_resource_id";
    public static final String EXTRA_FOR_STARTUP = "wallpaper_for_startup";

    private final WallpaperUpdateListener listener;

    public WallpaperUpdateReceiver(WallpaperUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant keeps an intent with no action from throwing.
        if (listener != null && ACTION_UPDATE_WALLPAPER.equals(intent.getAction())) {
            // The defaults for missing extras are a null uri, role -1, resource id 0 and
            // for-startup false, so the listener receives -1 when no role was sent.
            listener.onWallpaperUpdated(intent.getStringExtra(EXTRA_URI),
                    intent.getIntExtra(EXTRA_ROLE, -1),
                    intent.getIntExtra(EXTRA_RESOURCE_ID, 0),
                    intent.getBooleanExtra(EXTRA_FOR_STARTUP, false));
        }
    }
}
