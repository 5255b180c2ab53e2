/*
 * A full-size frame that inflates a progress bar and a label, pads itself, and fills both from the
 * OverlayLoadingView styled attributes: index 0 gives the spinner drawable, index 1 the text.
 */
package com.calvizo.launcher.ui.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.StyleableIds;

public final class OverlayLoadingView extends FrameLayout {

    private ProgressBar progressBar;
    private TextView messageText;

    public OverlayLoadingView(Context context) {
        this(context, null);
    }

    public OverlayLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_overlay_loading, this, true);
        // Match-parent params are set here and apply until a parent assigns its own when the view
        // is added.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(false);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_xxl);
        setPadding(padding, padding, padding, padding);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.OverlayLoadingView);
        applyAttributes(a);
        // Recycled right after both values are read, since a TypedArray must not be used once
        // recycled.
        a.recycle();
        // FrameLayout skips drawing by default; this lets its own onDraw run.
        setWillNotDraw(false);
    }

    private void applyAttributes(TypedArray a) {
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        progressBar.setIndeterminateDrawable(a.getDrawable(0));
        messageText = (TextView) findViewById(R.id.loading_text);
        messageText.setText(a.getText(1));
    }
}
