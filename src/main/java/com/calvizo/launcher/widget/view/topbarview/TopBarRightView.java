/*
 * The right section of the top bar: an inflated layout with one text button and an inner
 * container. A tap on the text is forwarded to a listener field that is read at click time. The
 * add and remove overrides route child management to the inner container instead of the frame.
 * That lets callers place, remove or swap extra action views while the inflated layout stays
 * attached. The remaining setters style the text view or show and hide it.
 */
package com.calvizo.launcher.widget.view.topbarview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;

public class TopBarRightView extends FrameLayout {

    private LinearLayout rightContainer;
    private TextView rightTextView;
    /**
     * Null until `setOnRightTextViewClickListener` is called; until then taps on the text are
     * ignored.
     */
    private View.OnClickListener clickListener;

    public TopBarRightView(Context context) {
        super(context);
        initView(context);
    }

    public TopBarRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopBarRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public TopBarRightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.topbar_right_view, this);
        rightTextView = (TextView) findViewById(R.id.tv_topbar_right);
        rightContainer = (LinearLayout) findViewById(R.id.right_container);
        bindClickListeners();
    }

    private void bindClickListeners() {
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void setRightTextViewVisible(boolean visible) {
        if (visible) {
            rightTextView.setVisibility(VISIBLE);
        } else {
            rightTextView.setVisibility(GONE);
        }
    }

    public void setOnRightTextViewClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setRightTextViewText(int id){
        rightTextView.setText(id);
    }

    public void setRightTextViewText(String text){
        rightTextView.setText(text);
    }

    /**
     * `Color.parseColor` throws `IllegalArgumentException` for strings it cannot parse, such as a
     * colour without its leading '#'.
     */
    public void setRightTextViewTextColor(String color) {
        setRightTextViewTextColor(Color.parseColor(color));
    }

    public void setRightTextViewTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    /**
     * The single-argument `TextView.setTextSize` reads the value as scaled pixels (sp), so 16
     * means 16 sp.
     */
    public void setRightTextViewTextSize(float size) {
        rightTextView.setTextSize(size);
    }

    public void setRightTextViewBackgroundColor(int color) {
        rightTextView.setBackgroundColor(color);
    }

    public void setRightTextViewBackgroundResource(int id) {
        rightTextView.setBackgroundResource(id);
    }

    /**
     * This overload and the next add to `rightContainer`; the other `addView` overloads still
     * reach the frame directly.
     */
    @Override
    public void addView(View child) {
        rightContainer.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        rightContainer.addView(child, index);
    }

    /**
     * Removes from the inner container, so the index counts the container's children, not the
     * frame's.
     */
    @Override
    public void removeViewAt(int index) {
        rightContainer.removeViewAt(index);
    }

    /**
     * Clears only the inner container; the inflated layout stays attached to the frame.
     */
    @Override
    public void removeAllViews() {
        rightContainer.removeAllViews();
    }
}
