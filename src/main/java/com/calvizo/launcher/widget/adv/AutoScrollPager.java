/*
 * A pager that steps back one page on a fixed interval, driven by delayed messages to its own
 * handler. startAutoScroll and stopAutoScroll toggle the running flag and post or cancel the
 * pending message, and each step posts the next while running. A press pauses the timer and a
 * release re-arms it. The unScroll flag blocks all scheduling. initStack sets the orientation, a
 * stacking page transformer and the offscreen limit.
 */
package com.calvizo.launcher.widget.adv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;

/**
 * 定时自动滑动的ViewPager
 */

public class AutoScrollPager extends OrientationViewPager {

    /** 事件码 */
    private static final int VP_AUTOSCROLL = 4097;
    /** 切换间隔 */
    private long autoScrollInterval = 5000;
    /** 是否正在切换 */
    private boolean running = false;
    /** 不自动滑动 */
    private boolean unScroll = false;

    private AutoScrollHandler handler;

    public AutoScrollPager(Context context) {
        super(context);
        // The handler is bound to the looper of the thread that constructs the pager.
        handler = new AutoScrollHandler();
    }

    public void initStack(int stackCount, StackPageTransformer.StackOrientation orientation) {
        // Preset values: top scale 0.9, top stacked scale 0.7, and 0.8 handed to the transformer
        // as its overlap factor.
        initStackWithParams(stackCount, orientation, 0.9f, 0.7f, 0.8f, StackPageTransformer.StackAlignment.CENTER);
    }

    /**
     * 初始化滚动的容器
     *
     * @param stackCount    设定显示View的总数
     * @param orientation   堆叠出现的方向
     * @param topScale      当前页的缩放比率
     * @param topPageHeight 堆叠顶部页面的缩放比率
     * @param scaleStep     重叠比率
     * @param pageAlignment 对其方式
     */
    public void initStackWithParams(int stackCount, StackPageTransformer.StackOrientation orientation,
                                    float topScale, float topPageHeight, float scaleStep,
                                    StackPageTransformer.StackAlignment pageAlignment) {
        // 必须制定滚动方向
        this.setOrientation(orientation.getOrientation());
        this.setPageTransformer(false, new StackPageTransformer(stackCount, orientation, topScale,
                topPageHeight, scaleStep, pageAlignment));
        // 设置左右预留页数
        this.setOffscreenPageLimit(stackCount + 1);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Starts in the middle of the virtual range, for example page 500 of 1000, leaving room to
        // step back many times.
        setCurrentItem(adapter.getCount() / 2);
    }

    /**
     * 滑动到下一页，越界时回到中间位置
     */
    private void scrollToNext() {
        // 不可运行、没有适配器 或者 只有一页，赶紧走
        if (unScroll || getAdapter() == null || getAdapter().getCount() <= 1) return;
        // A stopped pager neither moves nor reschedules.
        if (!running) return;
        int currentItem = getCurrentItem();
        int total = getAdapter().getCount();
        // 对总数的合法校验
        // The pager steps backwards, so page 0 is the bound it reaches; there it goes back to the
        // middle too (it used to stay on page 0 for good).
        if (currentItem <= 0 || currentItem >= total - 1) {
            // For example, with total 1000, a step from page 1 reaches 0, and the step after that
            // jumps to 500.
            setCurrentItem(total / 2);
        } else {
            setCurrentItem(currentItem -1);
        }
        // Each step posts the next one, which keeps the cycle going until stopAutoScroll or
        // unScroll halts it.
        handler.sendEmptyMessageDelayed(VP_AUTOSCROLL, autoScrollInterval);
    }

    /**
     * 设置自动滚动时间间隔
     */
    public void setAutoScrollInterval(long resumeInterval) {
        // This takes effect for the next message posted, and a message already pending keeps its
        // old delay.
        this.autoScrollInterval = resumeInterval;
    }

    /**
     * <p>Start auto-scrolling with the initial interval specified by {@link #autoScrollInterval}</p>
     */
    public void startAutoScroll() {
        running = true;
        scheduleNext();
    }

    /**
     * <p>Stop auto-scrolling.</p>
     */
    public void stopAutoScroll() {
        running = false;
        cancelScheduled();
    }

    /**
     * 再加入一个定时<br/>
     * 防止出现多个
     */
    private void scheduleNext() {
        if (!running || unScroll) return;
        // 首先移除下次加入排期
        cancelScheduled();
        handler.sendEmptyMessageDelayed(VP_AUTOSCROLL, autoScrollInterval);
    }

    /**
     * <strong>Note:</strong> 一定要执行取消否则会多次重复执行
     */
    private void cancelScheduled() {
        handler.removeMessages(VP_AUTOSCROLL);
    }

    public void setUnScroll(boolean hasAd) {
        // Once true, scheduleNext posts nothing and scrollToNext returns at once, so the cycle
        // halts even while running stays true.
        this.unScroll = hasAd;
    }

    public boolean isUnScroll() {
        return unScroll;
    }

    public void restartAutoScroll() {
        // Cancels the pending step and posts a fresh one, giving a full interval from now.
        scheduleNext();
    }

    /**
     * 定时的handler
     */
    private class AutoScrollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VP_AUTOSCROLL:
                    scrollToNext();
                    break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press cancels the pending step so the page doesn't move under the finger.
                cancelScheduled();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release re-arms a full interval, but only while running and not unScroll.
                scheduleNext();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
