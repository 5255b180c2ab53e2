/*
 * A centered vertical warning panel with a title and body text, filled from the OverlayWarningView
 * styled attributes at indices 1 and 2 and replaceable later through the two setters.
 */
package com.calvizo.launcher.ui.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.StyleableIds;

public final class OverlayWarningView extends LinearLayout {

    private TextView titleView;
    private TextView textView;

    public OverlayWarningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_overlay_warning, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        // Clickable, so touches on the panel are consumed and do not reach views below it.
        setClickable(true);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_xxl);
        setPadding(padding, padding, padding, padding);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.OverlayWarningView);
        applyAttributes(a);
        a.recycle();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The same listener is set on the panel and on remove_button, so a tap on either calls it;
        // the view passed in tells them apart.
        super.setOnClickListener(l);
        findViewById(R.id.remove_button).setOnClickListener(l);
    }

    public void setOverlayWarningTitle(CharSequence titleText) {
        titleView.setText(titleText);
    }

    public void setOverlayWarningText(CharSequence text) {
        textView.setText(text);
    }

    private void applyAttributes(TypedArray a) {
        titleView = (TextView) findViewById(R.id.warning_title);
        // getText returns null for an attribute that is not set, which leaves the view without
        // text.
        titleView.setText(a.getText(1));
        textView = (TextView) findViewById(R.id.warning_text);
        textView.setText(a.getText(2));
    }
}
