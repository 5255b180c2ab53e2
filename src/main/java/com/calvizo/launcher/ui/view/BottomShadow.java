/*
 * Holds one drawable and a pixel offset read from resources. setBottomBounds must run before draw
 * so the drawable covers a strip, offset pixels tall, that ends at the area's bottom.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable along the bottom edge of a given area.
 */
public final class BottomShadow {
    private final Drawable drawable;
    private final int offset;
    private boolean enabled = true;

    public BottomShadow(final Context context, final int resid, final int offsetRes) {
        this(context.getResources().getDrawable(resid), context.getResources().getDimensionPixelOffset(offsetRes));
    }

    private BottomShadow(final Drawable drawable, final int offset) {
        this.drawable = drawable;
        this.offset = offset;
    }

    public final void draw(final Canvas canvas) {
        if (enabled) {
            drawable.draw(canvas);
        }
    }

    public final void setBottomBounds(final int width, final int height) {
        // For example, width 400, height 800 and offset 12 give bounds (0, 788, 400, 800).
        drawable.setBounds(0, height - offset, width, height);
    }
}
