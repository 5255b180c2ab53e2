package com.calvizo.launcher.ui.gallery3d.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The wallpapers of the spaces. A wallpaper is a drawable resource id, kept per space password in
 * the wallpaper picker's preferences ("user_wallpaper_" + password), next to the last choice per
 * role ("role_chose_resource_id_" + role). Applying one sets it as the system wallpaper.
 */
public class FingerprintHelper {

    private static final String TAG = "FingerprintHelper";

    public static final String PREFS_NAME = "com.calvizo.launcher.activity.WallpaperCropActivity";
    private static final String KEY_USER_PREFIX = "user_wallpaper_";
    private static final String KEY_ROLE_PREFIX = "role_chose_resource_id_";
    private static final String KEY_DEFAULT = "default_wallpaper_password";

    private SharedPreferences preferences;

    public FingerprintHelper() {
    }

    private SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Nothing to get ready before the first load: the preferences open on first use.
     */
    public void prepare() {
    }

    /**
     * Applies the wallpaper of the space with this password, then calls back.
     */
    public void load(Context context, String password, Callable callback) {
        int resId = getPreferences(context).getInt(KEY_USER_PREFIX + password, 0);
        if (resId != 0) {
            applyResource(context, resId);
        }
        try {
            callback.call();
        } catch (Exception e) {
            Log.e(TAG, "wallpaper callback failed", e);
        }
    }

    /**
     * Remembers that the space with this password shows the system's default wallpaper.
     */
    public void storeDefaultWallpaper(Context context, String password) {
        getPreferences(context).edit().putString(KEY_DEFAULT, password).apply();
    }

    /**
     * The wallpaper of the space: the one chosen for its password, else the last one chosen for
     * its role. A space with neither keeps the current wallpaper.
     */
    public void applyWallpaper(Context context, String password, int role) {
        SharedPreferences prefs = getPreferences(context);
        int resId = prefs.getInt(KEY_USER_PREFIX + password, 0);
        if (resId == 0) {
            resId = prefs.getInt(KEY_ROLE_PREFIX + role, 0);
        }
        if (resId != 0) {
            applyResource(context, resId);
        }
    }

    /**
     * The wallpaper resource of the space, found as applyWallpaper finds it; 0 when none is
     * stored.
     */
    public int getWallpaperResource(Context context, String password, int role) {
        SharedPreferences prefs = getPreferences(context);
        int resId = prefs.getInt(KEY_USER_PREFIX + password, 0);
        if (resId == 0) {
            resId = prefs.getInt(KEY_ROLE_PREFIX + role, 0);
        }
        return resId;
    }

    /**
     * A wallpaper chosen for the role: applied now. The uri is kept for the startup case only.
     */
    public void updateWallpaper(Context context, String uri, int role, int resId,
                                boolean forLauncherStartup) {
        if (resId != 0) {
            applyResource(context, resId);
        }
    }

    /**
     * Sets the drawable as the system wallpaper, drawn at the size of the screen.
     */
    public void applyResource(Context context, int resId) {
        if (resId == 0) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(metrics.widthPixels, 1),
                Math.max(metrics.heightPixels, 1), Bitmap.Config.ARGB_8888);
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap);
        } catch (IOException e) {
            Log.e(TAG, "setting wallpaper " + resId + " failed", e);
        }
    }

    /**
     * Stores the wallpaper chosen for a space's password.
     */
    public void setWallpaper(Context context, String password, int resId) {
        getPreferences(context).edit().putInt(KEY_USER_PREFIX + password, resId).apply();
    }

    /**
     * A new space takes the wallpaper chosen under the password given while it was created.
     */
    public void apply(Context context, String wallpaperPassword, String password) {
        moveWallpaper(context, wallpaperPassword, password);
    }

    /**
     * A space's password changed: its wallpaper moves to the new password.
     */
    public void updatePassword(Context context, String oldPassword, String newPassword) {
        moveWallpaper(context, oldPassword, newPassword);
    }

    private void moveWallpaper(Context context, String from, String to) {
        if (TextUtils.equals(from, to)) {
            return;
        }
        SharedPreferences prefs = getPreferences(context);
        int resId = prefs.getInt(KEY_USER_PREFIX + from, 0);
        if (resId != 0) {
            prefs.edit().remove(KEY_USER_PREFIX + from).putInt(KEY_USER_PREFIX + to, resId).apply();
        }
    }
}
