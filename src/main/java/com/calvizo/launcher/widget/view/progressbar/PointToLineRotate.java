/*
 * Draws a looping spinner: an arc whose start angle turns a full circle every second while its
 * length grows and shrinks. Two linear `ValueAnimator`s drive it. They are created and started
 * lazily on the first `onDraw`. Each frame reads both animated values and draws the arc, then
 * calls `invalidate()` while either animator still runs. `startAnimators` posts itself again after
 * one rotation's duration, so both animators restart every 1000 ms and the redraw loop picks up
 * again.
 */
package com.calvizo.launcher.widget.view.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.calvizo.launcher.R;

public class PointToLineRotate extends View {

    private Paint paint;
    /**
     * Degrees, overwritten from the animators on every draw; the initial zeros are never drawn.
     */
    private float startAngle = 0;
    private float sweepAngle = 0;
    /**
     * Stroke width in pixels, used both for the paint and to inset the arc's bounds by half a
     * stroke.
     */
    private int strokeWidth = 10;
    private ValueAnimator sweepAnimator;
    private ValueAnimator startAngleAnimator;

    public PointToLineRotate(Context context) {
        super(context);
        initPaint();
    }

    public PointToLineRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PointToLineRotate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.launcher_blue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rectF = new RectF();
        // Insets by half the stroke so the stroke's outer edge stays inside the view. Integer
        // division gives 10 / 2 = 5, so a 100 x 100 view draws in (5, 5, 95, 95).
        rectF.set(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);

        // On the first draw nothing exists yet, so this creates both animators, which start inside
        // their factory methods, and schedules the repeat cycle.
        if (startAngleAnimator == null)
            startAnimators();

        // `ofFloat` yields a `Float`, unboxed by the cast. The sign is flipped so the arc extends
        // counter-clockwise from the start angle; an animated 120 becomes a sweep of -120.
        sweepAngle = -(float) sweepAnimator.getAnimatedValue();
        startAngle = (float) startAngleAnimator.getAnimatedValue();

        canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);
        // Keeps requesting frames only while an animator runs; after both finish, the runnable
        // posted in `startAnimators` triggers the next redraw.
        if (sweepAnimator.isRunning() || startAngleAnimator.isRunning()) {
            invalidate();
        }
    }

    /**
     * The first call builds and starts both animators; each later call restarts the existing ones.
     * Either way it posts itself again after the rotation's 1000 ms duration, so the cycle keeps
     * repeating.
     */
    private void startAnimators() {
        if (startAngleAnimator == null) {
            startAngleAnimator = createRotationAnimator(0, 360);
        } else {
            startAngleAnimator.start();
        }
        if (sweepAnimator == null) {
            // Six keyframes spread over 1000 ms give five 200 ms segments; at 100 ms the sweep is
            // midway from 30 to 60, which is 45.
            sweepAnimator = createSweepAnimator(30, 60, 120, 90, 60, 30);
        } else {
            sweepAnimator.start();
        }
        // Restart both animators once a full rotation has finished
        postDelayed(new Runnable() {
            @Override public void run() {
                startAnimators();
                invalidate();
            }
        }, startAngleAnimator.getDuration());
    }

    /**
     * Starts a linear animation over 1000 ms right away. The rotation's duration also sets the
     * repeat period in `startAnimators`.
     */
    private ValueAnimator createRotationAnimator(float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.start();
        return animator;
    }

    /**
     * Same setup as the rotation animator, so both stay in step and finish together.
     */
    private ValueAnimator createSweepAnimator(float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.start();
        return animator;
    }

}
