/*
 * Shows one guide tip at a time over an activity. A single shared instance owns a GuideTipsView,
 * added hidden to the activity's content root. show() picks or builds that instance and sets
 * duration and text, and startShow fades the tip in and posts a delayed fade-out. hide(), also
 * reached through the view's close callback, removes it at once and may broadcast the close.
 * Detaching the tip view from its window drops the static instance and context.
 */
package com.calvizo.launcher.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.fortheditionguide.GuideTipsCloseListener;
import com.calvizo.launcher.ui.fortheditionguide.GuideTipsView;

public class GuideTipsPopup implements GuideTipsCloseListener {

    private static GuideTipsPopup instance;
    private static Context appContext;
    private GuideTipsView tipsView;
    /**
     * Milliseconds for both the fade-in and the fade-out.
     */
    private final int fadeDuration = 600;
    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;
    private int displayDuration = 2000;
    /**
     * True from startShow until the fade-out begins or hide() runs; it blocks a second startShow
     * and gates hide().
     */
    private boolean isAnimating = false;
    private Handler handler = new Handler();

    private GuideTipsPopup(Activity applicationContext) {
        appContext = applicationContext;
        ViewGroup container = (ViewGroup) applicationContext.findViewById(android.R.id.content);
        tipsView = new GuideTipsView(applicationContext);
        container.addView(tipsView);
        tipsView.setCloseCallback(this);
        tipsView.setVisibility(View.GONE);
        tipsView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(hideRunnable);
                // An old instance's view may detach after a newer instance replaced it; the check
                // keeps that from wiping the newer one.
                if (instance == GuideTipsPopup.this) {
                    isAnimating = false;
                    instance = null;
                    appContext = null;
                }
            }
        });
    }

    public static GuideTipsPopup getInstance() {
        return instance;
    }

    /**
     * 显示引导提示
     */
    public static GuideTipsPopup show(Activity applicationContext, CharSequence text, int style) {

        if (instance == null) {
            instance = new GuideTipsPopup(applicationContext);
        } else if (!appContext.getClass().getName().equals(applicationContext.getClass().getName())) {
            instance = new GuideTipsPopup(applicationContext);
        }

        // Any style other than 0, 1 or 2 keeps the duration the instance already had.
        if (style == 1) {
            instance.displayDuration = 2500;
        } else if (style == 0) {
            instance.displayDuration = 1500;
        } else if (style == 2) {
            instance.displayDuration = 1073741823;
        }

        // Null or empty text keeps the previous tip text.
        if (!TextUtils.isEmpty(text)) {
            instance.tipsView.setTipsText(text);
        }

        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public void startShow() {

        if (!isAnimating) {
            isAnimating = true;
            fadeIn = new AlphaAnimation(0f, 1f);
            fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(fadeDuration);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Clearing the flag here means hide() has no effect from now on, and a new
                    // startShow may begin while this fade-out still runs.
                    isAnimating = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tipsView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tipsView.setVisibility(View.VISIBLE);
            fadeIn.setDuration(fadeDuration);
            tipsView.startAnimation(fadeIn);

            // The delay counts from the fade-in's start, so style 0 (1500 ms) leaves 900 ms fully
            // opaque after the 600 ms fade-in.
            handler.postDelayed(hideRunnable, displayDuration);
        }
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            tipsView.startAnimation(fadeOut);
        }
    };

    public void hide() {
        // Works only while the tip shows and its fade-out has not begun; it skips the animation
        // and cancels the pending fade-out.
        if (isAnimating) {
            isAnimating = false;
            tipsView.setVisibility(View.GONE);
            handler.removeCallbacks(hideRunnable);
            sendTipsClosedBroadcast();
        }
    }

    /**
     * 发送引导页关闭的广播
     */
    private void sendTipsClosedBroadcast() {

        String defaultShowHideApps = appContext.getResources().getString(R.string.default_show_hide_apps);
        String defaultPrivateSpace = appContext.getResources().getString(R.string.swith_to_private_space);
        if (defaultShowHideApps.equals(tipsView.getTipsText())
                || defaultPrivateSpace.equals(tipsView.getTipsText())) {

            Intent intent = new Intent();
            intent.setAction("com.calvizo.launcher.action.ACTION_TIPS_CLOSD");
            appContext.sendBroadcast(intent);
        }
    }

    @Override
    public void onClose() {
        hide();
    }
}
