package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvizo.launcher.R;

/**
 * A full-screen container whose content sits inside a side margin. The margin and the search
 * bar's bounds are handed to the subclass through applyInsets each time the size changes.
 */
public abstract class BaseContainerView extends FrameLayout {

    /**
     * The content area inside the side margins, in this view's coordinates; empty until the view
     * has a size.
     */
    protected final Rect contentBounds = new Rect();
    private final int sideMargin;

    public BaseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sideMargin = getResources().getDimensionPixelSize(R.dimen.all_apps_container_side_margin);
    }

    /**
     * @param insets      the bounds of the search bar, in this view's coordinates
     * @param localInsets the padding of the content: the side margins
     */
    protected abstract void applyInsets(Rect insets, Rect localInsets);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBackgroundAndPaddings();
    }

    protected void updateBackgroundAndPaddings() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Rect padding = new Rect(sideMargin, 0, sideMargin, 0);
        Rect searchBarBounds = new Rect(sideMargin, 0, width - sideMargin, 0);
        if (width > 0 && height > 0) {
            contentBounds.set(padding.left, padding.top, width - padding.right, height - padding.bottom);
        } else {
            contentBounds.setEmpty();
        }
        applyInsets(searchBarBounds, padding);
    }

    /**
     * The search box shows once a search bar was put in it.
     */
    protected void updateSearchBarVisibility() {
        View searchBox = findViewById(R.id.search_box_container);
        if (searchBox instanceof ViewGroup) {
            searchBox.setVisibility(((ViewGroup) searchBox).getChildCount() > 0 ? VISIBLE : GONE);
        }
    }
}
