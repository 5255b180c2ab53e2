/*
 * The whole top bar: it inflates a base layout that holds one left, one middle and one right
 * section view. It keeps references to all three and hands them out through getters. All
 * per-section changes go through those section objects. `setVisible` shows or hides the whole bar
 * at once.
 */
package com.calvizo.launcher.widget.view.topbarview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.calvizo.launcher.R;

public class TopBarView extends FrameLayout {

    private TopBarLeftView leftView;

    private TopBarMiddleView middleView;

    private TopBarRightView rightView;

    private Context context;

    public TopBarView(Context context) {
        super(context);
        initView(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public TopBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // With a non-null root, `inflate` attaches the layout and returns the root, so `view` is
        // this frame and the lookups search the whole bar.
        View view = inflate(context, R.layout.topbar_base_view, this);
        // The base layout must declare these ids with the matching custom classes; a missing id
        // gives null, and a wrong class throws `ClassCastException`.
        leftView = (TopBarLeftView) view.findViewById(R.id.topbar_left_view);
        middleView = (TopBarMiddleView) view.findViewById(R.id.topbar_middle_view);
        rightView = (TopBarRightView) view.findViewById(R.id.topbar_right_view);
    }

    /**
     * Hiding uses GONE, so a hidden bar takes no space in its parent.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
    }

    public TopBarLeftView getLeftView() {
        return leftView;
    }

    public TopBarMiddleView getMiddleView() {
        return middleView;
    }

    public TopBarRightView getRightView() {
        return rightView;
    }
}
