/*
 * Turns app icons from the package manager into square bitmaps at the system app icon size, which
 * is read once in the constructor. getIcon and fillAppItem choose a drawable and fall back to the
 * default activity icon when the app cannot be found. Both then pass it through toBitmap, which
 * reuses a bitmap that is already at that size and otherwise draws the drawable onto a new one.
 */
package com.calvizo.launcher.listener;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calvizo.framework.user2.UserHandleCompat;
import com.calvizo.launcher.data.AppItem;

/**
 * Loads app icons as bitmaps of one size.
 */
public class IconConfig {

    private final Context context;
    private final int iconSize;

    public IconConfig(Context context) {
        // Holding the application context when there is one keeps a shorter-lived context from
        // being held by this object.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    /**
     * The icon of the activity, else of the package, else the system's default app icon.
     */
    public Bitmap getIcon(ComponentName component, String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable drawable = null;
        try {
            // The activity lookup has its own catch, so a missing activity still falls through to
            // the package icon instead of straight to the default.
            if (component != null) {
                try {
                    drawable = pm.getActivityIcon(component);
                } catch (PackageManager.NameNotFoundException e) {
                    drawable = null;
                }
            }
            // An explicit packageName wins over the component's package. With neither given, only
            // the default icon remains.
            String pkg = packageName != null ? packageName
                    : (component != null ? component.getPackageName() : null);
            if (drawable == null && pkg != null) {
                // A missing package throws NameNotFoundException, which the outer catch turns into
                // a null drawable, so the default icon is used.
                drawable = pm.getApplicationIcon(pkg);
            }
        } catch (PackageManager.NameNotFoundException e) {
            drawable = null;
        }
        if (drawable == null) {
            drawable = pm.getDefaultActivityIcon();
        }
        return toBitmap(drawable);
    }

    /**
     * Fills the item with the package's icon and label. The icon of an app that is not installed
     * is the system's default app icon and its label stays unset.
     */
    public void fillAppItem(String packageName, UserHandleCompat user, boolean useLowResIcon, AppItem item) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // The icon is badged for the given user, so user must not be null.
            item.icon = toBitmap(pm.getUserBadgedIcon(info.loadIcon(pm), user.getUser()));
            item.title = info.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            // Only the icon is set here; item.title keeps whatever value it had.
            item.icon = toBitmap(pm.getDefaultActivityIcon());
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The bitmap is reused only at exactly iconSize by iconSize. With iconSize 96, a 96x96
            // bitmap is returned as is, while a 192x192 one is scaled down into a new 96x96
            // bitmap.
            if (bitmap.getWidth() == iconSize && bitmap.getHeight() == iconSize) {
                return bitmap;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, iconSize, iconSize);
        drawable.draw(canvas);
        return bitmap;
    }
}
