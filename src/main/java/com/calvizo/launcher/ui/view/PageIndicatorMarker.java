/*
 * A single page marker made of two stacked ImageViews, one for the active look and one for the
 * inactive look, switched by fading and scaling them. It must be inflated from a layout that has
 * the active and inactive children, because onFinishInflate looks them up and every other method
 * uses them.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvizo.launcher.R;

public class PageIndicatorMarker extends FrameLayout {
    private ImageView activeImage, inactiveImage;
    private boolean active = false;

    public PageIndicatorMarker(Context context) {
        this(context, null);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        activeImage = (ImageView) findViewById(R.id.active);
        inactiveImage = (ImageView) findViewById(R.id.inactive);
    }

    void setDrawables(int currentResId, int defaultResId) {
        Resources res = getResources();
        activeImage.setImageDrawable(res.getDrawable(currentResId));
        inactiveImage.setImageDrawable(res.getDrawable(defaultResId));
    }

    /**
     * With immediate true, running animations are cancelled first so a pending fade cannot
     * overwrite the values set here. Otherwise both images animate over 175 ms.
     */
    void showActive(boolean immediate) {
        if (immediate) {
            activeImage.animate().cancel();
            activeImage.setAlpha(1f);
            activeImage.setScaleX(1f);
            activeImage.setScaleY(1f);
            inactiveImage.animate().cancel();
            inactiveImage.setAlpha(0f);
        } else {
            activeImage.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(175).start();
            inactiveImage.animate().alpha(0f).setDuration(175).start();
        }
        active = true;
    }

    /**
     * Mirrors showActive, except that the active image also shrinks to half size. showActive
     * scales it back to 1 when the marker becomes active again.
     */
    void showInactive(boolean immediate) {
        if (immediate) {
            inactiveImage.animate().cancel();
            inactiveImage.setAlpha(1f);
            activeImage.animate().cancel();
            activeImage.setAlpha(0f);
            activeImage.setScaleX(0.5f);
            activeImage.setScaleY(0.5f);
        } else {
            inactiveImage.animate().alpha(1f).setDuration(175).start();
            activeImage.animate().alpha(0f).scaleX(0.5f).scaleY(0.5f).setDuration(175).start();
        }
        active = false;
    }
}
