/*
 * Places views in system overlay windows above other apps and takes them out again, logging
 * instead of throwing when the window manager refuses. Both addOverlay forms share one set of
 * layout parameters: a window anchored at the top-left corner that neither takes focus nor
 * receives touches.
 */
package com.calvizo.launcher.account.util.setdefault.ui;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Adds the default-home guide's overlays above the system chooser and removes them.
 */
public class WindowHelper {

    private static final String TAG = "WindowHelper";

    /**
     * An overlay over the given screen area.
     */
    public static void addOverlay(WindowManager wm, View view, Rect rect) {
        WindowManager.LayoutParams params = createParams(rect.width(), rect.height());
        // The top-left gravity set in createParams makes x and y offsets from the screen's
        // top-left corner, so the window covers exactly the rect; for example, Rect(0, 200, 1080,
        // 400) gives a 1080 by 200 window 200 pixels down.
        params.x = rect.left;
        params.y = rect.top;
        add(wm, view, params);
    }

    /**
     * An overlay at the top of the screen.
     */
    public static void addOverlay(WindowManager wm, View view, int width, int height) {
        // No x or y is set, so the window sits at 0,0.
        add(wm, view, createParams(width, height));
    }

    public static void removeOverlay(WindowManager wm, View view) {
        try {
            // removeView throws when the view is not attached; catching it lets callers remove
            // without tracking whether the add succeeded.
            wm.removeView(view);
        } catch (RuntimeException e) {
            Log.w(TAG, "remove overlay", e);
        }
    }

    private static void add(WindowManager wm, View view, WindowManager.LayoutParams params) {
        try {
            wm.addView(view, params);
        } catch (RuntimeException e) {
            // No overlay permission: the chooser shows without the guide.
            Log.w(TAG, "add overlay", e);
        }
    }

    private static WindowManager.LayoutParams createParams(int width, int height) {
        // From Android O (API 26) overlays need TYPE_APPLICATION_OVERLAY; older versions take
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_TOUCHABLE passes every touch to the window beneath; FLAG_LAYOUT_IN_SCREEN lets
        // the offsets count from the screen edge instead of below the status bar.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }
}
