/*
 * Draws progress as a circle, using its parent class's bar hooks. A full ring is drawn in the
 * unreached color, then an arc in the reached color sweeps clockwise from the 3 o'clock position
 * by progress scaled to 360 degrees, and the progress text is centered on top. drawReachedBar
 * saves and translates the canvas into the padding without restoring it, so the ring, arc and text
 * are placed relative to the circle's bounding box.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.calvizo.launcher.StyleableIds;

public class RoundProgressBar extends HorizontalProgressBar {
    protected int radius = dpToPx(30);
    // Subclasses that draw the progress another way turn the arc off.
    protected boolean showArc = true;

    public RoundProgressBar(Context content) {
        this(content, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = spToPx(14);
        // The reached arc is drawn 2.5 times thicker than the ring. For example, a 4px ring gets a
        // 10px arc.
        reachedBarHeight = (int) (unreachedBarHeight * 2.5f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.Styleable.RoundProgressBar);
        radius = (int) typedArray.getDimension(0, radius);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxHeight = Math.max(reachedBarHeight, unreachedBarHeight);
        if (heightMode != MeasureSpec.EXACTLY) {
            // When a side isn't fixed, it becomes the circle's diameter plus padding plus the
            // thicker stroke. For example, radius 30, stroke 10 and no padding give 70.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(radius * 2 + getPaddingTop() + getPaddingBottom() + maxHeight, MeasureSpec.EXACTLY);
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(radius * 2 + getPaddingLeft() + getPaddingRight() + maxHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void drawReachedBar(Canvas canvas) {
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected synchronized void drawUnreachedBar(Canvas canvas) {
        paint.setColor(unreachedBarColor);
        paint.setStrokeWidth(unreachedBarHeight);
        canvas.drawCircle(radius, radius, radius, paint);
    }

    @Override
    protected synchronized void drawReachedBarEnd(Canvas canvas) {
        if (!showArc) {
            return;
        }
        paint.setColor(reachedBarColor);
        paint.setStrokeWidth(reachedBarHeight);
        // getCurrentProgress already returns degrees, so it serves directly as the sweep angle.
        float sweepAngle = getCurrentProgress();
        RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
        canvas.drawArc(rectF, 0, sweepAngle, false, paint);
    }

    @Override
    protected synchronized void drawProgressText(Canvas canvas) {
        if (!drawText) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        String progressStr = getDrawProgressText();
        float textWidth = getTextWidth(progressStr);
        // Ascent is negative, so half of descent plus ascent is negative too. Subtracting it moves
        // the baseline down, which centers the text vertically on the radius.
        float textHeight = (paint.descent() + paint.ascent()) / 2.0f;
        float x = radius - textWidth / 2f;
        float y = radius - textHeight;
        canvas.drawText(progressStr, x, y, paint);
    }

    @Override
    public synchronized int getCurrentProgress() {
        // Maps progress to whole degrees. For example, progress 25 of max 100 gives 90.
        return (int) (getProgress() * 1.0f / getMax() * 360f);
    }

}
