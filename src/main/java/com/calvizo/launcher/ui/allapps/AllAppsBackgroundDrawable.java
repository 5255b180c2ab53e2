/*
 * Combines a hand image and four icons, each an AnchoredIcon built from a drawable resource and
 * two float values, into one drawable whose intrinsic size comes from two dimension resources.
 * Bounds and alpha are passed to all five parts, and the hand's alpha is reported as the whole
 * drawable's. animateAlpha and setAlphaFraction both cancel the running alpha animator first, so
 * whichever is called last decides the final alpha.
 */
package com.calvizo.launcher.ui.allapps;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.calvizo.launcher.R;

public class AllAppsBackgroundDrawable extends Drawable {
    private final AnchoredIcon handDrawable;
    private final AnchoredIcon[] iconDrawables;
    private final int canvasHeight;
    private final int canvasWidth;
    private ObjectAnimator alphaAnimator;

    public AllAppsBackgroundDrawable(Context context) {
        Resources res = context.getResources();
        this.handDrawable = new AnchoredIcon(res, R.drawable.ic_all_apps_bg_hand, 0.575f, 0.1f, 1);
        this.iconDrawables = new AnchoredIcon[4];
        this.iconDrawables[0] = new AnchoredIcon(res, R.drawable.ic_all_apps_bg_icon_1, 0.375f, 0.0f, 1);
        this.iconDrawables[1] = new AnchoredIcon(res, R.drawable.ic_all_apps_bg_icon_2, 0.3125f, 0.25f, 1);
        this.iconDrawables[2] = new AnchoredIcon(res, R.drawable.ic_all_apps_bg_icon_3, 0.475f, 0.4f, 1);
        this.iconDrawables[3] = new AnchoredIcon(res, R.drawable.ic_all_apps_bg_icon_4, 0.7f, 0.125f, 1);
        this.canvasWidth = res.getDimensionPixelSize(R.dimen.all_apps_background_canvas_width);
        this.canvasHeight = res.getDimensionPixelSize(R.dimen.all_apps_background_canvas_height);
    }

    /**
     * Animates from the current alpha to the target, e.g. 0.5 gives 127. Any running animation is
     * cancelled first, so a call that is already at the target just stays there.
     */
    public void animateAlpha(float alphaFraction, int duration) {
        // Despite its name this is the target; the cast truncates and the fraction is not clamped,
        // so 1.2 gives 306.
        int fromAlpha = (int) (255.0f * alphaFraction);
        this.alphaAnimator = cancelAnimator(this.alphaAnimator);
        // When already at the target no animator is started and the field stays null.
        if (getAlpha() != fromAlpha) {
            // Given a single value, ObjectAnimator starts from getAlpha() and steps through
            // setAlpha(int), so every part follows each frame.
            this.alphaAnimator = ObjectAnimator.ofInt(this, "alpha", fromAlpha);
            this.alphaAnimator.setDuration((long) duration);
            this.alphaAnimator.start();
        }
    }

    public void setAlphaFraction(float alphaFraction) {
        int alpha = (int) (255.0f * alphaFraction);
        // Cancelling first stops a running animation from overwriting this value on its next
        // frame.
        this.alphaAnimator = cancelAnimator(this.alphaAnimator);
        if (getAlpha() != alpha) {
            setAlpha(alpha);
        }
    }

    public int getIntrinsicWidth() {
        return this.canvasWidth;
    }

    public int getIntrinsicHeight() {
        return this.canvasHeight;
    }

    public void draw(Canvas canvas) {
        this.handDrawable.draw(canvas);
        for (AnchoredIcon iconDrawable : this.iconDrawables) {
            iconDrawable.draw(canvas);
        }
    }

    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.handDrawable.updateBounds(bounds);
        for (AnchoredIcon iconDrawable : this.iconDrawables) {
            iconDrawable.updateBounds(bounds);
        }
        invalidateSelf();
    }

    public void setAlpha(int alpha) {
        this.handDrawable.setAlpha(alpha);
        for (AnchoredIcon iconDrawable : this.iconDrawables) {
            iconDrawable.setAlpha(alpha);
        }
        invalidateSelf();
    }

    /**
     * setAlpha gives every part the same value, so the hand's alpha stands for all of them.
     */
    public int getAlpha() {
        return this.handDrawable.getAlpha();
    }

    public void setColorFilter(ColorFilter cf) {
    }

    public int getOpacity() {
        // The value of PixelFormat.TRANSLUCENT, since alpha can drop below 255.
        return -3;
    }

    /**
     * Listeners are removed before cancel so none of them sees the cancel or end; returning null
     * lets callers clear their field in the same assignment.
     */
    private ObjectAnimator cancelAnimator(ObjectAnimator oa) {
        if (oa != null) {
            oa.removeAllListeners();
            oa.cancel();
        }
        return null;
    }
}
