/*
 * Lays its children out as equal-width pages in a row and moves between them by scrolling its own
 * content. onMeasure sizes every child to the padded area, onLayout places them pageSpacing apart,
 * and getScrollForPage turns a page index into the matching scrollX. onInterceptTouchEvent claims
 * a drag that is horizontal and past the touch slop. onTouchEvent then drags the content and, on
 * release, picks a page by distance or speed. setCurrentPage jumps and snapToPage animates with
 * the Scroller that computeScroll advances; both set currentPage through notifyPageSwitch, which
 * moves the indicator's active marker and tells the listener.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import com.calvizo.launcher.R;

/**
 * Pages side by side, one page filling the view inside its padding, pageSpacing px apart. A
 * horizontal swipe past a third of a page, or a fling, moves to the next or previous page. When a
 * {@link PageIndicator} with the id page_indicator sits beside it, its markers follow the pages.
 */
public class PagedView extends ViewGroup {

    /**
     * Told when another page becomes the current one.
     */
    public interface PageSwitchListener {
        void onPageSwitch(View newPage, int newPageIndex);
    }

    /**
     * Set when a snap starts, so it can lead the visible scroll; onViewRemoved keeps it below the
     * child count.
     */
    protected int currentPage;
    private int pageSpacing;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private PageIndicator pageIndicator;
    private PageSwitchListener pageSwitchListener;

    private float downX;
    private float downY;
    private long downTime;
    /**
     * Shared by the intercept and the touch handler: set once a drag counts as a page swipe,
     * cleared after the snap on up or cancel, and on a new down in the intercept.
     */
    private boolean pageScrolling;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setPageSpacing(int spacing) {
        pageSpacing = spacing;
        requestLayout();
    }

    public int getPageSpacing() {
        return pageSpacing;
    }

    public void setPageSwitchListener(PageSwitchListener listener) {
        pageSwitchListener = listener;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Jumps to the page without animation.
     */
    public void setCurrentPage(int page) {
        // A running snap is stopped first, or computeScroll would keep moving away from the jump.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Clamped to the pages that exist: with 3 pages, -1 gives 0 and 5 gives 2.
        int newPage = Math.max(0, Math.min(page, count - 1));
        scrollTo(getScrollForPage(newPage), 0);
        notifyPageSwitch(newPage);
    }

    /**
     * Scrolls to the page; the page counts as current right away.
     */
    public void snapToPage(int page) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int newPage = Math.max(0, Math.min(page, count - 1));
        // Example: page width 1000 and spacing 20 give page 2 a target of 2040; from scrollX 1500
        // the scroller runs 540 px over 250 ms.
        int delta = getScrollForPage(newPage) - getScrollX();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scroller.startScroll(getScrollX(), 0, delta, 0, 250);
        // currentPage changes as the animation starts, not when it ends.
        notifyPageSwitch(newPage);
        invalidate();
    }

    /**
     * True while a page scroll is still running.
     */
    public boolean isPageMoving() {
        return !scroller.isFinished();
    }

    private void notifyPageSwitch(int newPage) {
        // The indicator is always updated, but the listener hears only of a real change.
        boolean changed = newPage != currentPage;
        currentPage = newPage;
        if (pageIndicator != null) {
            pageIndicator.setActiveMarker(newPage);
        }
        if (changed && pageSwitchListener != null) {
            pageSwitchListener.onPageSwitch(getChildAt(newPage), newPage);
        }
    }

    protected int getPageWidth() {
        // Pages are measured to this width in onMeasure, so it is also the step between pages
        // minus the spacing.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int getScrollForPage(int page) {
        return page * (getPageWidth() + pageSpacing);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves scrollX to its current position and asks for
        // another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Looked up once in the parent; its markers are then rebuilt, one per existing page.
        if (pageIndicator == null && parent instanceof View) {
            View indicator = ((View) parent).findViewById(R.id.page_indicator);
            if (indicator instanceof PageIndicator) {
                pageIndicator = (PageIndicator) indicator;
                pageIndicator.removeAllMarkers(false);
                for (int i = 0; i < getChildCount(); i++) {
                    pageIndicator.addMarker(i, new PageIndicator.MarkerIcons(), false);
                }
                pageIndicator.setActiveMarker(currentPage);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (pageIndicator != null) {
            // The new marker takes the child's own index.
            pageIndicator.addMarker(indexOfChild(child), new PageIndicator.MarkerIcons(), false);
            pageIndicator.setActiveMarker(currentPage);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (pageIndicator != null) {
            // After removal the count is one less, so it equals the old last index: with 4 pages,
            // removing any one removes marker 3.
            pageIndicator.removeMarker(getChildCount(), false);
        }
        // Keeps currentPage valid: removing one of 3 pages while on page 2 moves it to 1; with no
        // pages left it becomes 0.
        if (currentPage >= getChildCount()) {
            currentPage = Math.max(0, getChildCount() - 1);
            if (pageIndicator != null && getChildCount() > 0) {
                pageIndicator.setActiveMarker(currentPage);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            // Every page gets exactly the padded size, with negative sizes clamped to 0.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth() + pageSpacing;
        }
        // After a layout, such as a size change, scrollX is realigned to the current page, unless
        // a snap is running, which this would cut short.
        if (scroller.isFinished() && getChildCount() > 0) {
            scrollTo(getScrollForPage(currentPage), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                pageScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // A drag is taken only if it passes the slop and is more horizontal than vertical;
                // vertical drags stay with the children.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    pageScrolling = true;
                }
                break;
            default:
                break;
        }
        // Once this returns true, later events go to onTouchEvent and the child that had the
        // gesture gets a cancel.
        return pageScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                // The down is claimed so later moves come here when no child takes the gesture.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                // Unlike the intercept, there is no vertical check: when touches reach here
                // directly, any move past the slop in x drags.
                if (pageScrolling || Math.abs(dx) > touchSlop) {
                    pageScrolling = true;
                    // Content follows the finger from the current page's resting place; dragging
                    // left (dx below 0) raises scrollX.
                    scrollTo(getScrollForPage(currentPage) - (int) dx, 0);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (pageScrolling) {
                    float dx = ev.getX() - downX;
                    long time = Math.max(1, ev.getEventTime() - downTime);
                    // px per second
                    float velocity = dx * 1000f / time;
                    int page = currentPage;
                    // Example: page width 900 gives a threshold of 300 px; a 200 px swipe in 100
                    // ms is 2000 px/s, which still turns the page if minFlingVelocity is 50, since
                    // 2000 exceeds 500.
                    if (Math.abs(dx) > getPageWidth() / 3 || Math.abs(velocity) > minFlingVelocity * 10) {
                        // A swipe to the left goes to the next page; snapToPage clamps, so a swipe
                        // past either end springs back.
                        page = dx < 0 ? currentPage + 1 : currentPage - 1;
                    }
                    pageScrolling = false;
                    snapToPage(page);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (pageScrolling) {
                    pageScrolling = false;
                    // A cancelled drag springs back to the current page.
                    snapToPage(currentPage);
                }
                return true;
            default:
                return true;
        }
    }
}
