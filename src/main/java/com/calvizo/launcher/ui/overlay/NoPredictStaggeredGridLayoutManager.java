/*
 * A staggered grid layout manager with predictive item animations turned off, so RecyclerView runs
 * only simple animations on adapter changes; both constructors just pass through to the
 * superclass.
 */
package com.calvizo.launcher.ui.overlay;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class NoPredictStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public NoPredictStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public NoPredictStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
