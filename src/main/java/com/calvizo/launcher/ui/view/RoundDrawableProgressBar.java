/*
 * A RoundProgressBar variant that draws a drawable inside the circle's bounding square, under the
 * ring and the progress text. It also sets the inherited showArc flag to false.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.calvizo.launcher.StyleableIds;

public class RoundDrawableProgressBar extends RoundProgressBar {
    protected Drawable progressDrawable;
    protected int drawableInset;

    public RoundDrawableProgressBar(Context context) {
        this(context, null);
    }

    public RoundDrawableProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        showArc = false;
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
        // Attribute 0 is the drawable and attribute 1 the inset, which defaults to 5 px; the
        // drawable must be set, because drawProgress uses it on every draw.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableIds.Styleable.RoundDrawableProgressBar);
        progressDrawable = ta.getDrawable(0);
        drawableInset = ta.getDimensionPixelOffset(1, 5);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any mode other than EXACTLY is replaced by an exact size: the padding plus the diameter
        // plus the thicker of the two bar heights. Example: radius 40, padding 4 on each side and
        // bars of 6 and 3 give 8 + 80 + 6 = 94 px.
        int hw = MeasureSpec.getMode(heightMeasureSpec);
        int wh = MeasureSpec.getMode(widthMeasureSpec);
        int inset = Math.max(reachedBarHeight, unreachedBarHeight);
        if(hw != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getPaddingTop() + getPaddingBottom() + 2 * radius + inset, MeasureSpec.EXACTLY);
        }
        if(wh != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getPaddingLeft() + getPaddingRight() + 2 * radius + inset, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Later calls paint on top, so the progress drawable sits under the ring and text. The
        // first call saves and moves the canvas to the padding; the last one restores it.
        drawReachedBar(canvas);
        drawProgress(canvas);
        drawUnreachedBar(canvas);
        drawReachedBarEnd(canvas);
        drawProgressText(canvas);
        restoreCanvas(canvas);
    }

    /**
     * The bounds are the circle's 2*radius square shrunk by drawableInset on each side. Example:
     * radius 40 and inset 5 give (5, 5, 75, 75).
     */
    protected synchronized void drawProgress(Canvas canvas) {
        Rect progressRect = new Rect(drawableInset, drawableInset, 2 * radius - drawableInset, 2 * radius - drawableInset);
        progressDrawable.setBounds(progressRect);
        progressDrawable.draw(canvas);
    }
}
