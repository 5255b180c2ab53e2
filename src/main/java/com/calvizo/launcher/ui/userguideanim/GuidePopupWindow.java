/*
 * Shows a guide view as a floating overlay window, by default on the right edge and vertically
 * centred. showWithTypeAndFlags picks one of three layouts from the flag, then shows the view here
 * or hands it to FloatingWindow. show() takes down this window's current view before adding the
 * new one. overlayType switches every window type to TYPE_APPLICATION_OVERLAY on Android 8 and
 * later.
 */
package com.calvizo.launcher.ui.userguideanim;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calvizo.launcher.ui.view.FloatingWindow;
import com.calvizo.launcher.util.AppConfig;

public class GuidePopupWindow extends FloatingWindow {
    public GuidePopupWindow(Context context) {
        super(context);
        // The five arguments are width, height, window type, window flags and pixel format, in
        // that order.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, overlayType(WindowManager.LayoutParams.TYPE_TOAST), 40, -3);
        layoutParams.alpha = 1.0f;
        layoutParams.screenOrientation = 1;
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
    }

    // flag: 1 compact, 2 fullscreen, 3 top bar; type 0 shows directly
    @Override
    public void showWithTypeAndFlags(View resourceId, int type, int flag) {

        // Any other flag leaves layoutParams as they are.
        if (flag == 1) {

            setCompactLayout();

        } else if (flag == 2) {
            setFullscreenLayout();
        } else if (flag == 3) {
            setTopBarLayout();
        }

        if (type == 0) {
            show(resourceId);
        } else {
            // The layout chosen above is already in layoutParams, so -1 is passed instead of the
            // original flag.
            super.showWithTypeAndFlags(resourceId, type, -1);

        }
    }

    @Override
    public void show(View resourceId) {
        // hide() runs first so that a view this window already shows is removed before the new one
        // is added.
        hide();

        // With a null manager or view nothing is added, and view stays as hide() left it.
        if (windowManager != null && resourceId != null) {
            windowManager.addView(resourceId, layoutParams);
            view =resourceId;
        }

    }

    public void setCompactLayout() {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // AppConfig.useToastWindow chooses a toast or phone window type, but only below Android 8;
        // from Android 8 overlayType replaces either.
        layoutParams.type = overlayType(AppConfig.useToastWindow ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
    }

    public void setTopBarLayout() {

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.type = overlayType(AppConfig.useToastWindow ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
    }


    public void setFullscreenLayout() {

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        layoutParams.type = overlayType(AppConfig.useToastWindow ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE);
        layoutParams.gravity = Gravity.CENTER;
    }



    // Android 8 and later take only TYPE_APPLICATION_OVERLAY over other apps.
    private static int overlayType(int type) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : type;
    }
}
