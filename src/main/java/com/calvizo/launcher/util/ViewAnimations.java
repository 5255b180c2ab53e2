package com.calvizo.launcher.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Fade and slide animations of single views. They only animate; the callers set the visibility
 * themselves, except fadeIn, which makes the view visible, and hide(View), which leaves it gone.
 */
public final class ViewAnimations {

    private static final long DEFAULT_DURATION = 300;

    private ViewAnimations() {
    }

    public static void fadeIn(View view) {
        fadeIn(view, DEFAULT_DURATION, null);
    }

    /**
     * Fading in also makes the view visible.
     */
    public static void fadeIn(View view, long duration, Animation.AnimationListener listener) {
        start(view, new AlphaAnimation(0f, 1f), duration, listener);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void fadeOut(View view) {
        fadeOut(view, DEFAULT_DURATION, null);
    }

    public static void fadeOut(View view, long duration) {
        fadeOut(view, duration, null);
    }

    public static void fadeOut(View view, long duration, Animation.AnimationListener listener) {
        start(view, new AlphaAnimation(1f, 0f), duration, listener);
    }

    public static void slideInFromBottom(View view) {
        start(view, createSlideInFromBottom(DEFAULT_DURATION), DEFAULT_DURATION, null);
    }

    /**
     * Fades the view out and leaves it gone.
     */
    public static void hide(final View view) {
        if (view == null) {
            return;
        }
        fadeOut(view, DEFAULT_DURATION, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public static Animation createSlideInFromBottom(long duration) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        return animation;
    }

    public static Animation createSlideOutToBottom(long duration) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(duration);
        return animation;
    }

    private static void start(View view, Animation animation, long duration,
                              Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        animation.setDuration(duration);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.clearAnimation();
        view.startAnimation(animation);
    }
}
