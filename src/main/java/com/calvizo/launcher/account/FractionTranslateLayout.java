/*
 * Moves a RelativeLayout sideways by a fraction of its own width, so 0.5 shifts it half its width,
 * and reports each change to an optional listener. onSizeChanged caches the width, and
 * setFractionX reads it. setFractionX also hides the layout at the two fully shifted fractions.
 */
package com.calvizo.launcher.account;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FractionTranslateLayout extends RelativeLayout {
    private float fractionX;
    private int width;
    private OnLayoutTranslateListener translateListener;

    public FractionTranslateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached for setFractionX. Until the first size pass it is 0, and every fraction then
        // places the layout at x = 0.
        width = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public float getFractionX(){
        return fractionX;
    }

    public void setFractionX(float fractionX) {
        this.fractionX = fractionX;
        setX(width > 0 ? width * fractionX : 0);

        // Exactly 1 or -1 makes the layout fully transparent. Fractions strictly inside (-1, 1)
        // restore full opacity when it isn't already 1.
        if (fractionX == 1f || fractionX == -1) {
            setAlpha(0f);
        } else if ((fractionX < 1f || fractionX > -1) && getAlpha() != 1f) {
            setAlpha(1.0f);
        }

        if (translateListener != null) {
            translateListener.onTranslate(this, fractionX);
        }
    }

    public void setOnLayoutTranslateListener(OnLayoutTranslateListener l){
        translateListener = l ;
    }

    public interface OnLayoutTranslateListener {
        void onTranslate(FractionTranslateLayout layout, float fractionX);
    }
}
