/*
 * A smaller variant of the keypad key that measures square at 80% of the smaller side.
 */
package com.calvizo.launcher.ui.fiftheditionguide;

import android.content.Context;
import android.util.AttributeSet;

public class NumberKeyboardSingleButtonForAnimation extends NumberKeyboardSingleButton {
    protected float sizeRatio = .8f;

    public NumberKeyboardSingleButtonForAnimation(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NumberKeyboardSingleButtonForAnimation(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberKeyboardSingleButtonForAnimation(final Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int smallest = MeasureSpec.getSize(widthMeasureSpec) <= MeasureSpec.getSize(heightMeasureSpec)
                ? widthMeasureSpec : heightMeasureSpec;
        // Keeps the mode bits and scales the size bits by sizeRatio, e.g. 200 becomes 160; the
        // parent's onMeasure then gets equal specs and sets 80px text.
        final int squareMeasureSpec = (~0xffffff & smallest) | (int) ((0xffffff & smallest) * sizeRatio);
        super.onMeasure(squareMeasureSpec, squareMeasureSpec);
    }
}
