/*
 * Title and body come from styled attributes when the view is built, and setters can replace them
 * later. Unlike the loading overlay, this view is clickable, so it consumes taps that land on it.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.StyleableIds;

/**
 * Centred, clickable warning overlay with a title, body text and remove button. The
 * (Context, AttributeSet) constructor that LayoutInflater uses delegates to the
 * three-argument constructor.
 */
public final class OverlayWarningView extends LinearLayout {
    private TextView titleView;
    private TextView textView;

    public OverlayWarningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayWarningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_overlay_warning, this, true);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        // Makes the overlay consume taps, so they do not reach views beneath it.
        setClickable(true);
        
        final int padding = getResources().getDimensionPixelSize(R.dimen.padding_xxl);
        setPadding(padding, padding, padding, padding);
        
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.OverlayWarningView);
        applyAttributes(a);
        a.recycle();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        // The same listener is put on the remove button; the View passed to onClick tells the two
        // sources apart.
        findViewById(R.id.remove_button).setOnClickListener(l);
    }

    public void setOverlayWarningTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    public void setOverlayWarningText(CharSequence text) {
        this.textView.setText(text);
    }

    private void applyAttributes(TypedArray a) {
        this.titleView = (TextView) findViewById(R.id.warning_title);
        // An unset attribute gives null, which clears the title instead of keeping the layout's
        // text; the body below works the same way.
        this.titleView.setText(a.getText(1));

        this.textView = (TextView) findViewById(R.id.warning_text);
        this.textView.setText(a.getText(2));
    }

}
