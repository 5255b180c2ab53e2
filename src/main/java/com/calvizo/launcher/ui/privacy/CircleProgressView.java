/*
 * Draws a circular score gauge: a faint full ring, a white arc swept clockwise from the top in
 * proportion to progress, and the rounded score or a tick centred inside. progress is the only
 * value drawing reads. setStartProgress jumps straight to a value, while setProgressWithAnimation
 * tweens from the current value. Both clamp to 0-100 and cancel any running animator first, so
 * only one animator ever writes progress.
 */
package com.calvizo.launcher.ui.privacy;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The score circle of the privacy pages: a ring filled to progress (0-100) with the number in the
 * middle, or a tick once complete when the complete icon is on.
 */
public class CircleProgressView extends View {

    /**
     * Length of one progress tween, in milliseconds.
     */
    private static final long ANIMATION_DURATION = 800;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    /**
     * Kept in 0-100 by both setters, so the sweep in onDraw never exceeds a full circle.
     */
    private float progress;
    private boolean displayCompleteIcon;
    private ValueAnimator animator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths and text size are given in dp and scaled here to pixels, so the ring looks
        // the same on any screen density.
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(6 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(36 * density);
    }

    /**
     * Sets the progress at once, stopping any animation.
     */
    public void setStartProgress(int start) {
        if (animator != null) {
            animator.cancel();
        }
        // Clamps out-of-range input, e.g. 130 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, start));
        invalidate();
    }

    /**
     * Runs the ring from its present progress to the given one.
     */
    public void setProgressWithAnimation(float target) {
        if (animator != null) {
            animator.cancel();
        }
        final float end = Math.max(0, Math.min(100, target));
        // Starts from the live progress, so a tween cancelled halfway (say at 40) makes the next
        // one continue from 40 rather than jump.
        animator = ValueAnimator.ofFloat(progress, end);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setDisplayCompleteIcon(boolean display) {
        displayCompleteIcon = display;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator, so its update listener no longer invalidates a view that has left
        // the window.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the arc rectangle by the stroke width, because a stroke is centred on its path
        // and would otherwise be clipped at the view's edges.
        float inset = ringPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        // Starts at -90 degrees (the top) and sweeps clockwise, e.g. progress 25 gives 90 degrees,
        // a quarter ring.
        canvas.drawArc(bounds, -90, 360 * progress / 100f, false, progressPaint);
        // Shows the tick only when the flag is on and progress has reached 100; otherwise it shows
        // the rounded number, e.g. 99.6 shows "100".
        String text = displayCompleteIcon && progress >= 100 ? "\u2713" : String.valueOf(Math.round(progress));
        // Moves the baseline so the glyphs sit vertically centred, e.g. with ascent -30 and
        // descent 8 the baseline lands 11 px below the centre.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
