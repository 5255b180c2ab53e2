/*
 * A top-bar section that inflates a layout holding a text view, an image button and an inner
 * container. Clicks on the text and on the image both go through one shared listener field. That
 * field is read at click time, so a listener set or replaced after construction takes effect at
 * once. The one- and two-argument `addView` overloads are redirected into the inner container.
 * Extra views added through them therefore sit inside the inflated layout, not beside it. The
 * remaining public methods pass styling and visibility straight through to the text or image view.
 */
package com.calvizo.launcher.widget.view.topbarview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;

public class TopBarLeftView extends FrameLayout {

    private LinearLayout leftContainer;
    private TextView leftTextView;
    /**
     * Shared by the text and the image; while it is null, clicks on either are ignored.
     */
    private View.OnClickListener clickListener;
    private ImageView leftImageView;

    public TopBarLeftView(Context context) {
        super(context);
        initView(context);
    }

    public TopBarLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopBarLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public TopBarLeftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating attaches the layout to this frame before the lookups, so `findViewById` can
        // find the children. The lookups have to finish before `addView` is used, because
        // `addView` goes to `leftContainer`.
        inflate(context, R.layout.topbar_left_view, this);
        leftTextView = (TextView) findViewById(R.id.tv_topbar_left);
        leftImageView = (ImageView) findViewById(R.id.iv_topbar_btn);
        leftContainer = (LinearLayout) findViewById(R.id.left_container);
        bindClickListeners();
    }

    private void bindClickListeners() {
        // The wrapper is bound once and reads `clickListener` at click time, so
        // `setOnLeftTextViewClickListener` needs no rebinding.
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        // Forwards to the same listener as the text view; the `View` passed on tells the listener
        // which of the two was tapped.
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void setOnLeftTextViewClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setLeftTextViewText(int id){
        leftTextView.setText(id);
    }

    public void setLeftTextViewText(String text){
        leftTextView.setText(text);
    }

    /**
     * `Color.parseColor` accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * `IllegalArgumentException` for strings it cannot parse.
     */
    public void setLeftTextViewTextColor(String color) {
        setLeftTextViewTextColor(Color.parseColor(color));
    }

    public void setLeftTextViewTextColor(int color) {
        leftTextView.setTextColor(color);
    }

    /**
     * `unit` is a `TypedValue` unit constant, for example `COMPLEX_UNIT_SP` with 14 for 14 sp
     * text.
     */
    public void setLeftTextViewTextSize(int unit, float size) {
        leftTextView.setTextSize(unit, size);
    }

    public void setLeftTextViewBackgroundColor(int color) {
        leftTextView.setBackgroundColor(color);
    }

    public void setLeftTextViewBackgroundResource(int id) {
        leftTextView.setBackgroundResource(id);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden text view also gives up its space in the
     * layout.
     */
    public void setLeftTextViewVisible(boolean visible) {
        if (visible) {
            leftTextView.setVisibility(VISIBLE);
        } else {
            leftTextView.setVisibility(GONE);
        }
    }
    public void setLeftImageViewVisble(boolean visible) {
        if (visible) {
            leftImageView.setVisibility(VISIBLE);
        } else {
            leftImageView.setVisibility(GONE);
        }
    }

    public void setLeftImageViewResouce(int resouce) {
        leftImageView.setImageResource(resouce);
    }

    /**
     * Only this overload and the next are redirected; the other `addView` overloads still add
     * directly to the frame.
     */
    @Override
    public void addView(View child) {
        leftContainer.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        leftContainer.addView(child, index);
    }

    /**
     * Exposes the image view itself for changes the setters do not cover.
     */
    public ImageView getImageView() {
        return leftImageView;
    }
}
