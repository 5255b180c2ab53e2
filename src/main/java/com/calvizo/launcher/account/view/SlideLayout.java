/*
 * Opens the menu by scrolling the whole layout horizontally rather than moving the children, so
 * getScrollX runs from 0 when closed to the menu width when open. Interception decides when a
 * gesture becomes a drag; onTouchEvent then follows the finger, and on release hands a 200 ms
 * Scroller run to computeScroll. Every offset change goes through scrollTo, so the fade follows
 * both dragging and settling.
 */
package com.calvizo.launcher.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row that slides left to reveal a menu. Child 0 is the content and fills the row; child 1
 * is the menu, laid out just past the right edge. A horizontal swipe drags the row; on release it
 * settles open when more than half the menu shows, else closed. The listener hears every touch
 * down, open and close, so a list can keep one row open at a time.
 */
public class SlideLayout extends ViewGroup {

    public interface OnStateChangeListener {
        void onOpened(SlideLayout slideLayout);

        void onClosed(SlideLayout slideLayout);

        void onTouchDown(SlideLayout slideLayout);
    }

    /**
     * Drives the settle animation; its position is read each frame in computeScroll.
     */
    private final Scroller scroller;
    /**
     * Minimum horizontal travel, in pixels, before a move counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private OnStateChangeListener listener;
    private boolean fadeEnabled;

    private float downX;
    private float downY;
    /**
     * Holds the previous event's x, so each move scrolls by the step since then, while downX stays
     * at the press point for the slop test.
     */
    private float lastX;
    /**
     * Once set, onInterceptTouchEvent returns true so the rest of the gesture comes to
     * onTouchEvent; cleared on down, up and cancel.
     */
    private boolean dragging;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * When enabled, the content fades while the row opens.
     */
    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    private void slideOpen() {
        // The listener hears onOpened when the animation starts, not when it finishes.
        smoothScrollTo(getMenuWidth());
        if (listener != null) {
            listener.onOpened(this);
        }
    }

    public void slideClose() {
        smoothScrollTo(0);
        if (listener != null) {
            listener.onClosed(this);
        }
    }

    private int getMenuWidth() {
        // Without a menu child the width is 0, so the row cannot open and scrollTo skips fading.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            // The content is forced to exactly the row width; its measured height becomes the row
            // height.
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            LayoutParams lp = menu.getLayoutParams();
            // A positive width is used as given; MATCH_PARENT or WRAP_CONTENT (negative values)
            // become at most the row width. The menu's height is forced to the content height.
            int menuWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(0, 0, width, content.getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // The menu starts at x = width, past the right edge; scrolling by its width brings it
            // fully into view.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down arrives here first, so the gesture state is reset before any child sees
                // it.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (listener != null) {
                    listener.onTouchDown(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Horizontal travel must pass the slop and exceed the vertical travel; with a slop
                // of 8, dx 20 and dy 30 stays with the list, while dx 20 and dy 5 starts a drag.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Keeps the parent list from taking the gesture for its own vertical
                    // scrolling.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Returning true on down keeps the rest of the gesture coming here when no child
                // handled it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left makes lastX minus x positive and opens the row further;
                // with scroll 50, lastX 300 and x 280 the target is 70, then clamped to 0..menu
                // width.
                int target = (int) (getScrollX() + lastX - ev.getX());
                lastX = ev.getX();
                scrollTo(Math.max(0, Math.min(getMenuWidth(), target)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Half-way rule: with a 200-pixel menu, scroll 101 opens and 100 closes.
                if (getScrollX() > getMenuWidth() / 2) {
                    slideOpen();
                } else {
                    slideClose();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void smoothScrollTo(int x) {
        // Starts from the current offset, so a release mid-drag animates only the remaining
        // distance; invalidate leads to computeScroll.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Keeps frames coming until computeScrollOffset reports the run finished.
            postInvalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        if (fadeEnabled && getChildCount() > 0 && getMenuWidth() > 0) {
            // Alpha falls linearly from 1 when closed to 0.5 when fully open; x 100 of a 200-pixel
            // menu gives 0.75.
            getChildAt(0).setAlpha(1f - 0.5f * x / getMenuWidth());
        }
    }
}
