package com.calvizo.framework.broadcast;

/**
 * Told that a role's wallpaper has been chosen.
 */
public interface WallpaperUpdateListener {

    void onWallpaperUpdated(String uri, int role, int resourceId, boolean forLauncherStartup);
}
