/*
 * Tips bubble with a text and a close icon, inflated from a fixed layout. A tap on the icon calls
 * the current GuideTipsCloseListener and does nothing while none is set. BaseGuideController sets
 * one that posts the bubble's removal.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;

public class GuideTipsView extends FrameLayout {

    protected View closeIcon;
    private TextView tipsText;
    protected GuideTipsCloseListener closeCallback;

    public GuideTipsView(Context context) {
        this(context, null);
    }

    public GuideTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.forth_edition_home_setting_complete_guide_view, this);
        closeIcon = findViewById(R.id.close_icon);
        tipsText = (TextView) findViewById(R.id.tips_text);

        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so setCloseCallback can replace or clear the target after
                // inflation.
                if (closeCallback != null) {
                    closeCallback.onClose();
                }
            }
        });
    }

    public void setCloseCallback(GuideTipsCloseListener closeCallback) {
        this.closeCallback = closeCallback;
    }

    public void setTipsText(CharSequence text) {
        tipsText.setText(text);
    }

    public CharSequence getTipsText() {
        return tipsText.getText();
    }

    /**
     * Looks the text up in resources; an unknown id throws Resources.NotFoundException.
     */
    public void setTipsText(int resId) {
        tipsText.setText(getResources().getText(resId));
    }
}
