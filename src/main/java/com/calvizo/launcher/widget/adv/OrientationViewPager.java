package com.calvizo.launcher.widget.adv;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可纵向滑动的ViewPager<br/>
 * VERTICAL: the pages are laid out one above the other and a vertical drag pages. The pager still
 * lays them out along X, so each page's X offset is cancelled and moved to Y before the page
 * transformer runs; the transformer then sees the page exactly where a vertical pager would put it.
 */
public class OrientationViewPager extends ViewPager {

    public enum Orientation {VERTICAL, HORIZONTAL}

    private Orientation orientation = Orientation.HORIZONTAL;
    private PageTransformer transformer;
    private boolean reverseDrawingOrder;

    public OrientationViewPager(Context context) {
        super(context);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        applyTransformer();
    }

    public Orientation getOrientation() {
        return orientation;
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.reverseDrawingOrder = reverseDrawingOrder;
        this.transformer = transformer;
        applyTransformer();
    }

    private void applyTransformer() {
        if (orientation == Orientation.HORIZONTAL) {
            super.setPageTransformer(reverseDrawingOrder, transformer);
            return;
        }
        super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // 取消横向布局的偏移，改为纵向
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(0);
                if (transformer != null) {
                    transformer.transformPage(page, position);
                }
                page.setTranslationY(page.getTranslationY() + page.getHeight() * position);
            }
        });
    }

    /**
     * Swaps the touch axes, so that a vertical drag moves the pages.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width == 0 || height == 0) return ev;
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (orientation == Orientation.HORIZONTAL) return super.onInterceptTouchEvent(ev);
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // 还原坐标，交给子视图
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (orientation == Orientation.HORIZONTAL) return super.onTouchEvent(ev);
        return super.onTouchEvent(swapXY(ev));
    }
}
