package com.calvizo.launcher.ui.screenlock.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.framework.util2.HashProvider;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.ui.gallery3d.util.FingerprintHelper;
import com.calvizo.launcher.util.ConsolePrinter;

/**
 * The lock screen's background: a thumbnail of the current space's wallpaper (the one the
 * wallpaper store keeps for the space's password, else for its role).
 */
public class WallpaperCache {

    /**
     * A quarter-screen-sized thumbnail of the current space's wallpaper, or null when the space
     * has none stored.
     */
    public Bitmap loadThumbnail(Context context) {
        ServiceManager services = ((BaseApplication) context.getApplicationContext()).getServiceManager();
        UserInfo user = ((UserManager2) services.getService(2)).getCurrentUser();
        if (user == null) {
            return null;
        }
        int resId = new FingerprintHelper().getWallpaperResource(context, user.password, user.role);
        if (resId == 0) {
            return null;
        }
        Drawable wallpaper = context.getResources().getDrawable(resId);
        int width = Math.max(context.getResources().getDisplayMetrics().widthPixels / 4, 1);
        int height = Math.max(context.getResources().getDisplayMetrics().heightPixels / 4, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        wallpaper.setBounds(0, 0, width, height);
        wallpaper.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A softened copy for behind the PIN pad: scaled down to an eighth and back up.
     */
    public Drawable createBlurredDrawable(Context context, Bitmap source) {
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(source.getWidth() / 8, 1),
                Math.max(source.getHeight() / 8, 1), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    /**
     * Ends the background processes of the hidden apps, so none stays running behind the lock.
     */
    public static void killMatchingProcesses(String tag, ActivityManager activityManager,
                                             AppDataSource appDataSource, HashProvider hashProvider) {
        if (activityManager == null || appDataSource == null) {
            return;
        }
        for (String packageName : appDataSource.getHiddenPackages()) {
            ConsolePrinter.printObjects(tag, "kill background process", packageName);
            activityManager.killBackgroundProcesses(packageName);
        }
    }
}
