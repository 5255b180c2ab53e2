/*
 * Status strip with left and right labels, a spinner and a progress bar, over a content-coloured
 * background. The progress bar's indeterminate animation is a two-colour drawable built from
 * colour resources. setLoadingState applies one visibility value to the strip, the spinner and the
 * bar. It turns indeterminate mode on only when that value is VISIBLE, and setMaxProgress and
 * setCurrentProgress set the determinate values.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.drawable.TwoColorSpinnerDrawable;

public final class InfoBarView extends FrameLayout {
    private TextView leftTextView;
    private TextView rightTextView;
    private View spinnerView;
    private ProgressBar progressBar;
    private TwoColorSpinnerDrawable indeterminateDrawable;

    public InfoBarView(Context context) {
        this(context, null);
    }

    public InfoBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setBackgroundResource(R.color.color_content_background);

        LayoutInflater.from(context).inflate(R.layout.view_infobar, this, true);

        this.leftTextView = (TextView) findViewById(R.id.info_bar_left_text);
        this.rightTextView = (TextView) findViewById(R.id.info_bar_right_text);
        this.spinnerView = findViewById(R.id.info_bar_spinner);
        this.progressBar = (ProgressBar) findViewById(R.id.info_bar_progress_bar);
        
        // Each view builds its own drawable, with the foreground colour first and the background
        // colour second.
        this.indeterminateDrawable = new TwoColorSpinnerDrawable(getResources().getColor(R.color.color_info_bar_progress_foreground), getResources().getColor(R.color.color_info_bar_progress_background));
        this.progressBar.setIndeterminateDrawable(indeterminateDrawable);
    }

    public void setLeftText(String text) {
        this.leftTextView.setText(text);
    }

    public void setRightText(String text) {
        this.rightTextView.setText(text);
    }

    public void setMaxProgress(int max) {
        this.progressBar.setMax(max);
    }

    public void setCurrentProgress(int progress) {
        this.progressBar.setProgress(progress);
    }

    /**
     * The argument is a View visibility constant, not a separate state code.
     */
    public void setLoadingState(int loadingState) {
        setVisibility(loadingState);
        spinnerView.setVisibility(loadingState);
        progressBar.setVisibility(loadingState);
        // GONE or INVISIBLE hides the whole strip and also turns indeterminate mode off.
        progressBar.setIndeterminate(loadingState == VISIBLE);
    }

}
