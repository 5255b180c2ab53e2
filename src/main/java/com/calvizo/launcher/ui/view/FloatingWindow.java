/*
 * Shows one view at a time in a full-screen, translucent, non-focusable overlay window, using the
 * application's WindowManager. Every show first removes the view already shown, and the view field
 * tracks what hide must remove. The window type comes from DeviceInfo, and the layout is fixed to
 * portrait.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import com.calvizo.launcher.util.DeviceInfo;

public class FloatingWindow {
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams layoutParams;
    protected View view;

    public FloatingWindow(Context context) {
        this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int type = DeviceInfo.getOverlayWindowType();
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.alpha = 1.0f;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public void show(View view) {
        showWithFlags(view, -1);
    }

    public void showWithFlags(View view, int flags) {
        showWithTypeAndFlags(view, -1, flags);
    }

    /** A value of -1 for type or flags keeps the current setting. */
    public void showWithTypeAndFlags(View view, int type, int flags) {
        // Hiding first keeps at most one view attached. The check below then stops a null view, or
        // a missing window manager, from reaching addView.
        hide();
        if (this.windowManager == null || view == null) {
            return;
        }
        if (type != -1) {
            layoutParams.type = type;
        }
        if (flags != -1) {
            // Replaces the flags entirely, so the default hardware-accelerated and not-focusable
            // flags are dropped unless they are included. Type and flag changes persist in the
            // shared layoutParams for later shows.
            layoutParams.flags = flags;
        }
        this.windowManager.addView(view, layoutParams);
        this.view = view;
    }

    public void hide() {
        if (this.windowManager == null || this.view == null) {
            return;
        }
        this.windowManager.removeView(this.view);
        this.view = null;
    }
}
