package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calvizo.launcher.ui.allapps.adapter.SectionHeader;

import java.util.List;

/**
 * A RecyclerView with a {@link FastScroller}: the scroller draws its thumb and section index over
 * the list and takes the touches on them. Subclasses tell it the sections and scroll for it.
 */
public abstract class BaseRecyclerView extends RecyclerView {

    protected final FastScroller scrollbar;
    protected final Rect backgroundPadding = new Rect();

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scrollbar = new FastScroller(this, getResources());
    }

    /**
     * The colour of the thumb's shadow; subclasses may tint it.
     */
    public int getShadowColor(int defaultColor) {
        return defaultColor;
    }

    /**
     * The colour of the thumb; subclasses may tint it.
     */
    public int getThumbColor(int defaultColor) {
        return defaultColor;
    }

    /**
     * The padding of the list's background, which the scrollbar stays inside.
     */
    public Rect getBackgroundPadding() {
        return backgroundPadding;
    }

    public int getMaxScrollbarWidth() {
        return scrollbar.getThumbMaxWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        scrollbar.handleTouch(ev, (int) ev.getX(), (int) ev.getY(), scrollbar.getThumbHeight());
        return scrollbar.isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scrollbar.handleTouch(ev, (int) ev.getX(), (int) ev.getY(), scrollbar.getThumbHeight());
        return scrollbar.isDragging() || super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        scrollbar.draw(canvas);
    }

    /**
     * Scrolls to the place at the progress (0 to 1) and returns the name of its section.
     */
    public abstract String scrollToPositionAtProgress(float progress);

    public abstract List<SectionHeader> getSectionsList();

    /**
     * The names of the sections shown at the progress, or null to keep the current ones.
     */
    public abstract List<String> getSectionsAtProgress(float progress);
}
