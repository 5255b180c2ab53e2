/*
 * A frame holding an auto-scrolling stacked ad pager sized to 30% of the screen height, with a
 * refresh button added once layout is ready. Auto-scroll follows window focus. The refresh button
 * steps one page back and resets the timer. An ad error with code 1203 stops scrolling and removes
 * the frame from its parent. init must run before setAdapter, pause, resume or any focus change,
 * since they all use the pager it creates.
 */
package com.calvizo.launcher.widget.adv;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.DensityUtils;
import com.calvizo.launcher.util.LogUtils;
import com.calvizo.launcher.util.ViewLayoutUtils;
import com.facebook.ads.AdError;

/**
 * 滑动界面（自定义广告）
 */

public class CustomAdvView extends FrameLayout implements View.OnClickListener, AdvUi, AdErrorListener {

    private static final String TAG = "CustomAdvView";
    private AutoScrollPager pager;
    private Context context;

    public CustomAdvView(Context context) {
        super(context);
        setContext(context);
    }

    public CustomAdvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public void init() {
        // 自动滚动的Pager
        pager = new AutoScrollPager(context);
        int h = AndroidUtils.getScreenHeight(context);
        // For example, a 2000 px tall screen gives a 600 px pager.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (h * 0.3F));
        addView(pager, params);
        // 设置滚动视图的切换动画(类似Gallery动画)
        pager.initStack(2, StackPageTransformer.StackOrientation.VERTICAL);
        // 等待View布局完毕后执行
        ViewLayoutUtils.onLayoutReady(this, RefreshTask.of(this));
    }

    /**
     * 显示刷新
     */
    void showRefreshButton() {
        addRefreshButton();
    }

    /**
     * 添加刷新按钮
     */
    private void addRefreshButton() {
        ImageView refreshView = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        int w = AndroidUtils.getScreenWidth(context);
        // For example, with width 1080, (int)(108.00003) is 108, halved to 54, plus 8 dp.
        params.rightMargin = (int) (w * 0.100000024F) / 2 + DensityUtils.dpToPx(context, 8.0F);
        // getHeight is 0 before layout, which is why the button is added through RefreshTask only
        // once layout is ready.
        int v = getHeight();
        // For example, a 600 px tall frame gives a 60 px top margin.
        params.topMargin = (int) (v * 0.100000024F);
        LogUtils.debugWithTag(TAG, "v :"+params.topMargin +", getHeight :"+getHeight());
        refreshView.setPadding(15, 15, 15, 15);
        refreshView.setImageDrawable(getResources().getDrawable(R.drawable.ad_refresh));
        addView(refreshView, params);
        // 设置监听器刷新数据
        refreshView.setOnClickListener(this);
    }

    public AdvUi getUi() {
        return this;
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        pager.setCurrentItem(adapter.getCount() / 2);
    }

    public void pause() {
        pager.stopAutoScroll();
    }

    public void resume() {
        pager.startAutoScroll();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        LogUtils.debugWithTag(TAG, "onWindowFocusChanged --" + hasWindowFocus + ", attachedToWindow :");
        if (hasWindowFocus) {
            // Gaining focus restarts auto-scroll and losing it stops it, so the timer doesn't run
            // while the window lacks focus.
            resume();
        } else {
            pause();
        }
    }

    @Override
    public void onClick(View v) {
        int currentItem = pager.getCurrentItem();
        // Steps back one page, the same direction auto-scroll moves.
        pager.setCurrentItem(currentItem - 1);
        // Resets the timer so the next automatic step comes a full interval after the tap.
        pager.restartAutoScroll();
    }

    @Override
    public void onAdError(AdError adError) {
        // 没有广告，关闭
        if (adError.getErrorCode() == 1203) {
            // Auto-scroll is disabled before removal. The view is removed only while it still has
            // a parent, since a later no-fill report may arrive after it has been detached.
            pager.setUnScroll(true);
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(CustomAdvView.this);
            }
        }
    }

    /**
     * 用于记录是否有广告区域
     *
     * @return 是否停止自动滑动
     */
    public boolean isUnScrolled() {
        // This becomes true once onAdError has handled error code 1203.
        return pager.isUnScroll();
    }
}
