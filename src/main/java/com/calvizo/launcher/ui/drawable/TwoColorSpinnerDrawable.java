package com.calvizo.launcher.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A spinner for indeterminate progress: a ring in the background colour with a quarter arc in
 * the foreground colour. The arc turns with the level the progress bar animates (0 to 10000 is
 * one turn).
 */
public class TwoColorSpinnerDrawable extends Drawable {

    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    public TwoColorSpinnerDrawable(int foregroundColor, int backgroundColor) {
        foregroundPaint.setColor(foregroundColor);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        float size = Math.min(bounds.width(), bounds.height());
        // The ring is a tenth of the size thick, drawn inside the bounds.
        float stroke = Math.max(1f, size / 10f);
        foregroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setStrokeWidth(stroke);
        float inset = stroke / 2f;
        ringBounds.set(bounds.exactCenterX() - size / 2f + inset, bounds.exactCenterY() - size / 2f + inset,
                bounds.exactCenterX() + size / 2f - inset, bounds.exactCenterY() + size / 2f - inset);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(ringBounds, backgroundPaint);
        float start = getLevel() * 360f / 10000f - 90f;
        canvas.drawArc(ringBounds, start, 90f, false, foregroundPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        foregroundPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        foregroundPaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
