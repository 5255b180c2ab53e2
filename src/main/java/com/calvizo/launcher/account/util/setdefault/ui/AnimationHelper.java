package com.calvizo.launcher.account.util.setdefault.ui;

import android.view.View;

/**
 * Fades the guide's tips in one after another.
 */
public class AnimationHelper {

    public static void fadeIn(View view, int durationMs, int delayMs) {
        if (view == null) {
            return;
        }
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(durationMs).setStartDelay(delayMs).start();
    }
}
