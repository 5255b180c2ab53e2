/*
 * Full-size overlay that shows an indeterminate progress bar and a caption over an
 * overlay-coloured background. The constructor inflates the layout, then reads two optional styled
 * attributes, a progress drawable and caption text. Each one is applied only when present, so the
 * layout's defaults stay otherwise. Setters can later replace the caption or the progress
 * drawable.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.StyleableIds;

public final class OverlayLoadingView extends FrameLayout {
    private ProgressBar progressBar;
    private TextView loadingTextView;

    public OverlayLoadingView(Context context) {
        this(context, null);
    }

    public OverlayLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_overlay_loading, this, true);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setBackgroundResource(R.color.color_overlay_background);
        // Not clickable, so the overlay does not consume taps itself.
        setClickable(false);

        final int padding = getResources().getDimensionPixelSize(R.dimen.padding_xxl);
        setPadding(padding, padding, padding, padding);

        // For the one-argument constructor attrs is null; nothing is then read, and the layout
        // defaults stay.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.OverlayLoadingView);
        // Also looks up the child views, so progressBar and loadingTextView stay null until this
        // runs; it must follow the inflate above.
        applyAttributes(a);
        a.recycle();

        // Layouts skip drawing by default; enable it for this view
        setWillNotDraw(false);
    }

    public void setLoadingText(int resId) {
        this.loadingTextView.setText(resId);
    }

    public void setLoadingText(CharSequence text) {
        this.loadingTextView.setText(text);
    }

    public void setLoadingDrawable(int drawableResId) {
        // The drawable is resolved through this view's context, so theme references follow that
        // context.
        final Drawable drawable = ContextCompat.getDrawable(getContext(),drawableResId);
        this.progressBar.setIndeterminateDrawable(drawable);
    }

    private void applyAttributes(TypedArray a) {
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        // Index 0 holds the progress drawable and index 1 the caption; a missing drawable gives
        // null.
        Drawable drawable = a.getDrawable(0);
        if (drawable != null) {
            progressBar.setIndeterminateDrawable(drawable);
        }

        loadingTextView = (TextView) findViewById(R.id.loading_text);
        CharSequence text = a.getText(1);
        // An empty or missing caption leaves the layout's own text in place.
        if (!TextUtils.isEmpty(text)) {
            loadingTextView.setText(text);
        }
    }

}
