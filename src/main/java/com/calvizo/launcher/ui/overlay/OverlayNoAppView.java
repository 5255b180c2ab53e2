/*
 * Inflates a layout whose inner container is disabled until a click listener is given; the
 * listener goes on that container, not on this view.
 */
package com.calvizo.launcher.ui.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calvizo.launcher.R;

public class OverlayNoAppView extends LinearLayout {

    private LinearLayout container;

    public OverlayNoAppView(Context context) {
        this(context, null);
    }

    public OverlayNoAppView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayNoAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.overlay_no_app_view, this, true);
        initViews();
    }

    private void initViews() {
        container = (LinearLayout) findViewById(R.id.ll_no_app_view);
        // Disabled so the container ignores taps until setOnClickListener supplies a listener.
        container.setEnabled(false);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The container is enabled on any call, even one with a null listener.
        container.setOnClickListener(l);
        container.setEnabled(true);
    }
}
