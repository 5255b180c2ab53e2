/*
 * Draws a horizontal progress line with a percentage label that moves along with the progress, in
 * place of the stock ProgressBar drawing. onSizeChanged stores the content width inside the
 * padding, and getCurrentProgress scales progress into an x offset within it. onDraw saves the
 * canvas and moves the origin to the left padding at mid-height. It then draws the unreached line
 * to the right of the label, the label itself, and the reached line to its left, and restores the
 * canvas. One shared Paint has its color and stroke reset before each draw.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.calvizo.launcher.StyleableIds;

public class HorizontalProgressBar extends ProgressBar {

    protected Paint paint = new Paint();
    protected int textColor = 0x80ffffff;
    protected int textSize = spToPx(10);
    protected int textOffset = dpToPx(10);

    protected int reachedBarHeight =dpToPx(2);
    protected int reachedBarColor = 0xff00ff2a;

    protected int unreachedBarHeight = dpToPx(2);
    protected int unreachedBarColor = 0xff00ff2a;

    protected boolean drawText = true;

    protected int contentWidth;

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(true);
        // Runs before the paint is set up, so the paint gets the styled text size and color.
        initAttributes(attrs);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
    }

    public void setReachedBarColor(int reachedBarColor){
        this.reachedBarColor = reachedBarColor;
    }

    public void setUnreachedBarColor(int unreachedBarColor){
        this.unreachedBarColor = unreachedBarColor;
    }


    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if(heightMode != MeasureSpec.EXACTLY){
            // When the height is not fixed, it becomes the larger of the two bar heights and the
            // absolute value of descent plus ascent, plus vertical padding. For example, bars of
            // 2px, ascent -10 and descent 3 give 7 plus padding.
            int exceptHeight = (int)(Math.max(Math.max(reachedBarHeight,unreachedBarHeight),Math.abs(paint.descent() + paint.ascent())) + getPaddingTop() + getPaddingBottom());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(exceptHeight,MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        drawReachedBar(canvas);
        drawUnreachedBar(canvas);
        drawProgressText(canvas);
        drawReachedBarEnd(canvas);
        restoreCanvas(canvas);
    }

    protected synchronized void drawReachedBar(Canvas canvas) {
        canvas.save();
        // After this, every line is drawn at y = 0 with x from 0 to contentWidth. restoreCanvas
        // must run last to undo this save.
        canvas.translate(getPaddingLeft(), getHeight() / 2);
        paint.setStyle(Paint.Style.STROKE);
    }

    protected synchronized void drawUnreachedBar(Canvas canvas) {
        paint.setColor(unreachedBarColor);
        paint.setStrokeWidth(unreachedBarHeight);
        float textWidth = getTextWidth(getDrawProgressText());
        // Starts half the offset past the label's right edge. textOffset / 2 is integer division,
        // so an offset of 11 gives 5.
        float startX =  getCurrentProgress() + textOffset / 2 + textWidth;
        float stopX = contentWidth;
        canvas.drawLine(startX, 0, stopX, 0, paint);
    }

    protected synchronized void drawReachedBarEnd(Canvas canvas) {
        float textWidth = getTextWidth(getDrawProgressText());
        int currentProgress = getCurrentProgress();
        // Skips the reached line if the label would run past the content width.
        if (textWidth + currentProgress > contentWidth) {
            return;
        }
        // Ends half the offset before the label. At position 100 with offset 10, the line runs
        // from 0 to 95, and nothing is drawn when endX is 0 or less.
        float endX = currentProgress - textOffset / 2;
        if (endX > 0) {
            paint.setColor(reachedBarColor);
            paint.setStrokeWidth(reachedBarHeight);
            canvas.drawLine(0, 0, endX, 0, paint);
        }
    }

    protected synchronized void drawProgressText(Canvas canvas) {
        if (!drawText) return;
        paint.setColor(textColor);
        String text = getDrawProgressText();
        float textHeight = getTextHeight(text);
        // textHeight is usually negative, so the baseline sits below the centre line and the text
        // is roughly centred on the bar. Ascent -10 and descent 3 put the baseline at y = 3.5.
        canvas.drawText(text, getCurrentProgress(), -textHeight, paint);
    }

    protected synchronized void restoreCanvas(Canvas canvas) {
        canvas.restore();
    }

    protected synchronized int getCurrentProgress() {
        // With progress 50, max 100, content width 300 and a label 30 wide, the result is min(150,
        // 270) = 150. At progress 100 it is min(300, 270) = 270.
        float ratio  = getProgress() * 1.0f / getMax();
        // Capped so the text after this position stays within the content width.
        return Math.min((int)(ratio * contentWidth),
                Math.max(0, (int)(contentWidth - getTextWidth(getDrawProgressText()))));
    }

    protected synchronized String getDrawProgressText() {
        // Shows the raw progress value with a percent sign, not scaled by max, so progress 5 of
        // max 10 reads "5%".
        return getProgress() + "%";
    }

    protected synchronized float getTextWidth(String text) {
        return paint.measureText(text);
    }

    protected synchronized float getTextHeight(String text) {
        // Depends only on the paint's font metrics, not on the text. It returns half of descent
        // plus ascent, which drawProgressText uses as the baseline offset.
        return (paint.descent() + paint.ascent()) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This is the only place contentWidth is set, so it stays 0 until the first layout.
        contentWidth = w - getPaddingRight() - getPaddingLeft();
    }

    protected void initAttributes(AttributeSet attrs) {
        // Each index reads the attribute for the field it is assigned to. An attribute that is
        // missing keeps the field's initial value.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.Styleable.HorizontalProgressBar);

        textColor = a.getColor(5, textColor);
        textSize = (int)a.getDimension(4, textSize);

        reachedBarColor = a.getColor(1, reachedBarColor);
        unreachedBarColor = a.getColor(0, unreachedBarColor);

        reachedBarHeight = (int)a.getDimension(2, reachedBarHeight);
        unreachedBarHeight = (int)a.getDimension(3, unreachedBarHeight);
        textOffset = (int)a.getDimension(6, textOffset);
        // Text is drawn when this attribute is 0 or absent, and hidden for any other value.
        drawText = a.getInt(7, 0) == 0;
        a.recycle();
    }

    protected int dpToPx(int dp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }

    protected int spToPx(int sp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp,getResources().getDisplayMetrics());
    }
}
