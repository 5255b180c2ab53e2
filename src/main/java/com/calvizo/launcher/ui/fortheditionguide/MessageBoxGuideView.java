/*
 * Message-box guide panel with its own layout and two extra click targets. The ripple acts like
 * the OK button and a close button acts like cancel, all through one GuideClickListener.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calvizo.launcher.R;

public class MessageBoxGuideView extends ForthEditionSettingGuideView {

    private View closeButton;

    public MessageBoxGuideView(Context context) {
        this(context, null);
    }

    public MessageBoxGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageBoxGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        // The layout must also provide close_button, since setClickCallback attaches a listener to
        // it.
        closeButton = findViewById(R.id.close_button);
    }

    @Override
    public void setClickCallback(final GuideClickListener callback) {
        super.setClickCallback(callback);

        rippleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field that super.setClickCallback has just set, so all four targets
                // share one listener.
                MessageBoxGuideView.this.callback.onPrimaryClick();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBoxGuideView.this.callback.onSecondaryClick();
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.message_box_guide_view;
    }
}
