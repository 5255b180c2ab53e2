package com.calvizo.launcher.ui.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Ties an animator to the view it moves: while the view is not in a window yet, the animator is
 * held at its first frame, so it does not run out before anything of it can be seen.
 */
public class ViewAnimatorBinder implements ValueAnimator.AnimatorUpdateListener {

    private final View view;

    public ViewAnimatorBinder(Animator animator, View view) {
        this.view = view;
        if (animator instanceof ValueAnimator) {
            ((ValueAnimator) animator).addUpdateListener(this);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (view.getWindowToken() == null && animation.getCurrentPlayTime() > 0) {
            animation.setCurrentPlayTime(0);
        }
    }
}
