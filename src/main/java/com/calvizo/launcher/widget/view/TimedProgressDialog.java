/*
 * A full-screen, translucent progress dialog that dismisses itself after a timeout. show posts
 * dismissTask to a Handler bound to the constructing thread's Looper, and dismiss removes it, so a
 * manual dismiss leaves no callback waiting.
 */
package com.calvizo.launcher.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calvizo.launcher.R;
import com.calvizo.launcher.util.LogUtils;

public class TimedProgressDialog extends Dialog {

    private static int themeRes = R.style.Theme_Translucent;
    
    private int timeoutMillis = -1;
    private final Context context;
    private Handler handler;

    /**
     * The isShowing check makes a run after the dialog has already closed do nothing.
     */
    private Runnable dismissTask = new Runnable() {

        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public TimedProgressDialog(Context context) {
        super(context, themeRes);
        this.context = context;
        handler = new Handler(Looper.myLooper());
        setContentView(R.layout.progress_dialog_layout);
        disableCancelOnTouch();
        applyWindowParams();
    }

    /**
     * Stretches the window to full screen, dims what lies behind it and sets the window's own
     * alpha to 0.85.
     */
    private void applyWindowParams() {
        WindowManager.LayoutParams abstractlp = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        abstractlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        abstractlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        abstractlp.dimAmount = 0.85f;
        abstractlp.alpha = 0.85f;
        getWindow().setAttributes(abstractlp);
    }

    private void disableCancelOnTouch() {
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // A value of -1 means no timeout was set and gives 60 s; after setTimeoutMinutes(2) the
        // delay is 120000 ms.
        handler.postDelayed(dismissTask, timeoutMillis == -1 ? 60000 : timeoutMillis);
    }

    /**
     * Multiplies minutes by 60000, so 0 dismisses the dialog right after it shows.
     */
    public void setTimeoutMinutes(int timeout) {
        timeoutMillis = 60000 * timeout;
    }

    @Override
    public void dismiss() {
        try {
            // The pending timeout is always removed. The window is only dismissed when the
            // context is an Activity and the dialog is showing.
            if (handler != null) {
                handler.removeCallbacks(dismissTask);
            }
            if (context == null || !(context instanceof Activity) || !isShowing()) {
                return;
            }
            super.dismiss();
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
    }
}
