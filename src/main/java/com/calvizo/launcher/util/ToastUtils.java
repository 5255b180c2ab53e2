package com.calvizo.launcher.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short message for a given time.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    /**
     * Shows the message and cancels it after duration ms (Toast itself knows only its short and
     * long lengths).
     */
    public static void showToast(Context context, String message, long duration) {
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
