/*
 * Holds the state of the fast-scroll popup bubble: its text and measured text bounds, its fade
 * alpha, and where it sits beside the scrollbar. Callers set the text, toggle visibility to start
 * a fade, and call computeBounds with the thumb's top to get the region to invalidate. Each alpha
 * step redraws the whole recycler view.
 */
package com.calvizo.launcher.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.calvizo.launcher.R;
import com.calvizo.launcher.util.AppConfig;

public class ScrollPopup {
    private String text;
    private float alpha;
    private Animator alphaAnimator;
    private Rect popupBounds = new Rect();
    private Rect resultBounds = new Rect();
    private Rect scratchBounds = new Rect();
    private Paint textPaint;
    private BaseRecyclerView recyclerView;
    private int popupSize;
    private Drawable background;
    private Rect textBounds = new Rect();
    private Resources resources;
    private boolean visible;

    public ScrollPopup(BaseRecyclerView recyclerView, Resources res) {
        resources = res;
        this.recyclerView = recyclerView;
        popupSize = res.getDimensionPixelSize(R.dimen.container_fastscroll_popup_size);
        background = res.getDrawable(R.drawable.container_fastscroll_popup_bg);
        background.setBounds(0, 0, popupSize, popupSize);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.container_fastscroll_popup_text_size));
    }

    /**
     * Re-measures only when the text changes. The argument must not be null, because equals is
     * called on it.
     */
    public void setText(String text) {
        if (!text.equals(this.text)) {
            this.text = text;
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Update the width based on this fixed set of text
            textBounds.right = (int) (textBounds.left + textPaint.measureText(text));
        }
    }

    /**
     * Returns the union of the previous and the new popup rectangles, so invalidating it clears
     * the old spot and paints the new one. The returned Rect is a reused field that the next call
     * overwrites.
     */
    public Rect computeBounds(BaseRecyclerView recyclerView, int thumbTop) {
        resultBounds.set(popupBounds);
        if (hasContent()) {
            int offset2x = recyclerView.getMaxScrollbarWidth();
            // Compute the size of the entire popup
            int padding = (popupSize - textBounds.height()) / 2;
            int width = popupSize;
            width = Math.max(width, 2 * padding + textBounds.width());
            // Under RTL the popup sits two scrollbar widths in from the left padding edge;
            // otherwise it sits two widths in from the right one.
            if (AppConfig.isRtl(resources)) {
                popupBounds.left = recyclerView.getBackgroundPadding().left + recyclerView.getMaxScrollbarWidth() * 2;
                popupBounds.right = width + popupBounds.left;
            } else {
                popupBounds.right = recyclerView.getWidth() - recyclerView.getBackgroundPadding().right - recyclerView.getMaxScrollbarWidth() * 2;
                popupBounds.left = popupBounds.right - width;
            }
            // Update the top relative to the thumb position
            popupBounds.top = thumbTop - (int) (1.5f * popupSize);
            // Stay in parent bounds
            popupBounds.top = Math.max(offset2x, Math.min(popupBounds.top, recyclerView.getHeight() - offset2x - popupSize));

            popupBounds.bottom = popupBounds.top + popupSize;
        } else {
            popupBounds.setEmpty();
        }
        resultBounds.union(popupBounds);
        return resultBounds;
    }

    /**
     * Acts only on a real change. Any running fade is cancelled before a new one starts, which
     * fades in over 200 ms and out over 150 ms.
     */
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
            }
            // ObjectAnimator drives the "alpha" property through setAlpha, so that public setter
            // must keep its name and float parameter.
            alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", visible ? 1f : 0f);
            alphaAnimator.setDuration(visible ? 200 : 150);
            alphaAnimator.start();
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        recyclerView.invalidate();
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Returns whether the popup is visible and has text.
     */
    public boolean hasContent() {
        return alpha > 0f && text != null;
    }

}
